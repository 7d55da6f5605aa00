/*
 * Opens Mode > Adjust Parameters through the modeAdjust menu item and checks the Environment
 * Settings dialog. An out-of-range rainfall is refused with a message, and valid values reach the
 * simulation when OK is pressed. Closing the dialog from the title bar leaves the mode at 0, with
 * the Save item and the max button enabled.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gui.MenuBar;
import gui.UserInterface;

import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

import sim.Simulation;
import support.Fixture;

/** Job 8: Mode > Adjust Parameters, with its range checks. */
public class ParameterTest {

    /**
     * The item is clicked on the event thread, and the helper waits for the dialog by its title.
     */
    private static JDialog open(UserInterface ui) throws Exception {
        final JMenuItem adjust = (JMenuItem) Fixture.get(Fixture.find(ui, MenuBar.class, null), "modeAdjust");
        Fixture.edt(new Runnable() { public void run() { adjust.doClick(0); } });
        return Fixture.dialog("Environment Settings");
    }

    @Test
    public void rangeCheckedValuesAndClosingByTheTitleBar() throws Exception {
        File dir = Fixture.dir();
        final UserInterface ui = Fixture.simulation(dir);
        Simulation s = Fixture.sim(ui);
        JDialog d = open(ui);
        // While the dialog is open the mode is 1, and OK returns it to 0.
        assertEquals(1, s.getMode());
        final JTextField rain = (JTextField) Fixture.get(d, "rainValue");
        final JTextField temp = (JTextField) Fixture.get(d, "tempValue");
        Fixture.edt(new Runnable() { public void run() { rain.setText("600"); temp.setText("21"); } });
        final javax.swing.AbstractButton ok = Fixture.button(d, "OK");
        // A rainfall of 600 is outside 0 to 500, so the OK click raises a modal message. The click
        // is queued so the test thread can answer it.
        Fixture.later(new Runnable() { public void run() { ok.doClick(0); } });
        assertTrue(Fixture.answer(JOptionPane.OK_OPTION).contains("between 0 and 500"));
        Fixture.edt(new Runnable() { public void run() { rain.setText("12.5"); } });
        Fixture.press(d, "OK");
        // The decimal 12.5 is accepted, and the temperature of 21 typed earlier is applied with
        // it.
        assertEquals(12.5, s.getRainfall(), 1e-9);
        assertEquals(21, s.getTemperature(), 1e-9);
        assertEquals(0, s.getMode());

        final JDialog again = open(ui);
        Fixture.edt(new Runnable() {
            // WINDOW_CLOSING closes the dialog the way its title bar does.
            public void run() { again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)); }
        });
        assertEquals(0, s.getMode());
        JMenuItem save = (JMenuItem) Fixture.get(Fixture.find(ui, MenuBar.class, null), "simSave");
        assertTrue(save.isEnabled());
        assertTrue(Fixture.button((java.awt.Container) Fixture.get(ui, "context"), "max").isEnabled());
    }
}
