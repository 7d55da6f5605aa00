/*
 * Drives the File menu jobs through a live window and checks the results on disk, in the window
 * title and in the window list. Each test builds or finds a UserInterface with the Fixture helpers
 * and runs menu actions on the Swing event thread. Actions that raise a file chooser or a message
 * are started through Fixture.later, which leaves the test thread free to answer them with
 * Fixture.choose or Fixture.answer. An empty Runnable passed to Fixture.edt waits for the work
 * queued before it, so the assertions that follow see its effects.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gui.UserInterface;

import java.io.File;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import main.PastureSim;

import org.junit.Test;

import sim.Simulation;
import sim.SimulationState;
import sim.pasture.FieldBounds;
import sim.pasture.FieldGate;
import support.Fixture;

/** Jobs 3 to 6: open, save, save as, export, close and exit. */
public class FileTest {

    /**
     * The two-minute timeout bounds the polling loop below, which has no limit of its own while it
     * waits for the exported image.
     */
    @Test(timeout = 120000)
    public void saveExportAndCloseWhileRunningAtMaxSpeed() throws Exception {
        File dir = Fixture.dir();
        final UserInterface ui = Fixture.simulation(dir, 200, 200, 10000, 1);
        final Simulation s = Fixture.sim(ui);
        Fixture.north(s, 10);
        // The three-second sleep lets the model run at maximum speed, so the saves below happen
        // while it is running.
        Fixture.edt(new Runnable() { public void run() { s.maxSpeed(); } });
        Thread.sleep(3000);
        // The count must then be above 2, so these saves have added frames to the history.
        for (int i = 0; i < 3; i++) s.save();
        assertTrue(s.getHistoryCount() > 2);

        File png = new File(dir, "view.png");
        // Export is answered with "view" and is expected to write view.png, so the export adds the
        // .png suffix to the chosen name.
        Fixture.later(new Runnable() { public void run() { s.export(); } });
        Fixture.choose(new File(dir, "view"));
        java.awt.image.BufferedImage view = null;
        // The loop polls every 200 ms until the file exists and decodes. A null from ImageIO.read,
        // or an IOException while the file is still being written, leads only to another try.
        while (view == null) {
            Thread.sleep(200);
            try {
                view = png.exists() ? ImageIO.read(png) : null;
            } catch (java.io.IOException stillWriting) {
                // read again
            }
        }
        // The image width of 200 matches the pasture width passed to Fixture.simulation above.
        assertEquals(200, view.getWidth());

        File copy = new File(dir, "south.psm");
        Fixture.later(new Runnable() { public void run() { s.saveAs(); } });
        // The chosen name "south" becomes south.psm beside a south_data folder, and the title and
        // getSimulationFile follow the new file.
        Fixture.choose(new File(dir, "south"));
        Fixture.edt(new Runnable() { public void run() {} });
        assertEquals(copy, s.getSimulationFile());
        assertTrue(copy.length() > 0 && new File(dir, "south_data").isDirectory());
        assertEquals("south.psm - PastureSim", ui.getTitle());

        // The list is taken before close and checked after it, and by then it must no longer hold
        // the closed window.
        LinkedList windows = Fixture.windows();
        Fixture.edt(new Runnable() { public void run() { s.close(); } });
        assertFalse(ui.isDisplayable());
        assertFalse(windows.contains(ui));
    }

    @Test
    public void openRestoresTheSavedPastureWithGatesToTheOutside() throws Exception {
        File dir = Fixture.dir();
        UserInterface first = Fixture.simulation(dir);
        Simulation s = Fixture.sim(first);
        Fixture.north(s, 4);
        final File psm = s.getSimulationFile();
        // Opening from a window with a simulation opens a second window.
        Fixture.later(new Runnable() { public void run() { PastureSim.openSimulation(first); } });
        Fixture.choose(psm);
        Fixture.edt(new Runnable() { public void run() {} });
        LinkedList windows = Fixture.windows();
        UserInterface second = (UserInterface) windows.getLast();
        assertNotSame(first, second);
        Simulation t = Fixture.sim(second);
        assertTrue(t.state instanceof SimulationState);
        assertEquals(1, t.state.getFields().size());
        assertEquals(1, t.getLivestock().size());
        assertEquals(4, ((LinkedList) t.getLivestock().getFirst()).size());
        FieldBounds field = (FieldBounds) t.state.getFields().getFirst();
        // The gate is looked up by its position, and it must come back open and link the field and
        // the outside state in both directions.
        FieldGate gate = t.getGateGeometry().findExistingGate(new java.awt.geom.Point2D.Double(100, 60));
        assertTrue(gate.isOpen());
        assertSame(t.state, gate.neighbour(field));
        assertSame(field, gate.neighbour(t.state));
    }

    @Test
    public void exitAsksFirst() throws Exception {
        UserInterface ui = Fixture.window();
        Fixture.later(new Runnable() { public void run() { PastureSim.exit(); } });
        // Fixture.answer presses No on the confirmation and returns its text, which must mention
        // exiting. The window must then stay showing and listed.
        assertTrue(Fixture.answer(JOptionPane.NO_OPTION).contains("exit"));
        Fixture.edt(new Runnable() { public void run() {} });
        assertTrue(ui.isShowing());
        assertTrue(Fixture.windows().contains(ui));
    }
}
