/*
 * Two small checks. The first writes a folder path through one InitConfig and reads it back
 * through a new instance. It then expects an empty path to leave the stored folder unchanged. The
 * second starts LoadDialog's own main, finds its "Threaded Dialog" frame, and clicks Load. The
 * loading dialog that opens must show the status "please wait".
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.LoadDialog;

import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import main.InitConfig;

import org.junit.Test;

import support.Fixture;

/** Jobs 16 and 17: the remembered working folder, and the loading dialog's testing main. */
public class SmallJobsTest {

    @Test
    public void workingFolderIsRememberedForTheNextRun() throws Exception {
        File dir = Fixture.dir();
        // Separate InitConfig instances show that the path outlives the object that wrote it.
        new InitConfig().setDir(dir.getPath());
        assertEquals(dir.getPath(), new InitConfig().getDir());
        new InitConfig().setDir("");
        assertEquals(dir.getPath(), new InitConfig().getDir());
    }

    @Test
    public void loadDialogShowsItsThreadedStatus() throws Exception {
        LoadDialog.main(new String[0]);
        JFrame frame = null;
        // One 10-second deadline is shared by the frame search and the later status wait.
        long end = System.currentTimeMillis() + 10000;
        while (frame == null && System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JFrame && "Threaded Dialog".equals(((JFrame) w).getTitle()))
                    frame = (JFrame) w;
            Thread.sleep(50);
        }
        final javax.swing.AbstractButton load = Fixture.button(frame, "Load");
        // The click opens a modal dialog, so it is queued without waiting; invokeAndWait would
        // block until the dialog closed.
        Fixture.later(new Runnable() { public void run() { load.doClick(0); } });
        // Fixture.dialog matches the title exactly, trailing space included.
        final JDialog d = Fixture.dialog("Loadinig ");
        JLabel status = (JLabel) Fixture.get(d, "statusLbl");
        while (!"please wait".equals(status.getText()) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals("please wait", status.getText());
        // The dialog is disposed on the event thread before its frame, and the last check confirms
        // it is no longer showing.
        Fixture.edt(new Runnable() { public void run() { d.dispose(); } });
        frame.dispose();
        assertTrue(!d.isShowing());
    }
}
