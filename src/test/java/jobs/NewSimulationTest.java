/*
 * Runs File > New through PastureSim.newSimulation. fillNew waits for the AreaChooser, types a
 * name, an area and an interval, fires the key events the chooser listens for, and then picks the
 * photo in the file chooser. The first test checks the written .psm file, the _data folder, the
 * pasture size, the rate, the history count and the title. The second walks through each refusal,
 * answering its message. The third replays a keystroke over a selected area field.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.AreaChooser;
import gui.UserInterface;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import main.PastureSim;

import org.junit.Test;

import sim.Simulation;
import support.Fixture;

/** Job 2: File > New builds a simulation from an aerial photo, and refuses bad input. */
public class NewSimulationTest {

    /** Fills the chooser's name, area and interval fields as typed, then picks the photo. */
    private static void fillNew(File photo, final String name, final String area) throws Exception {
        final AreaChooser ac = Fixture.await(AreaChooser.class);
        Fixture.edt(new Runnable() {
            public void run() {
                // The first three JTextFields among the chooser's direct children are filled in
                // order with the name, the area and the interval.
                JTextField[] f = new JTextField[3];
                int i = 0;
                for (java.awt.Component c : ac.getComponents())
                    if (c instanceof JTextField) f[i++] = (JTextField) c;
                f[0].setText(name);
                f[1].setText(area);
                // setText fires no key event, so keyReleased is called by hand for the chooser to
                // read the new area, and likewise for the interval below.
                ac.keyReleased(new KeyEvent(f[1], KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
                f[2].setText("1");
                ac.keyReleased(new KeyEvent(f[2], KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_1, '1'));
            }
        });
        Fixture.choose(photo);
    }

    /**
     * newSimulation is queued through Fixture.later, so the test thread stays free to drive the
     * chooser it opens.
     */
    private static void startNew(final UserInterface ui) {
        Fixture.later(new Runnable() {
            public void run() { PastureSim.newSimulation(ui); }
        });
    }

    @Test
    public void newSimulationWritesPsmAndDataFolder() throws Exception {
        File dir = Fixture.dir();
        File photo = Fixture.photo(dir, 120, 80);
        UserInterface ui = Fixture.window();
        startNew(ui);
        fillNew(photo, "north", "2000");
        Fixture.edt(new Runnable() { public void run() {} });
        assertTrue(ui.isSimulationLoaded());
        assertTrue(new File(dir, "north.psm").length() > 0);
        assertTrue(new File(dir, "north_data").isDirectory());
        Simulation s = Fixture.sim(ui);
        // The pasture size is the photo's 120 by 80 pixels, and the rate of 1 matches the interval
        // typed into the third field.
        assertEquals(new java.awt.Dimension(120, 80), s.getPastureSize());
        assertEquals(1, s.getRate());
        // A fresh simulation has exactly one history frame.
        assertEquals(1, s.getHistoryCount());
        assertEquals("north.psm - PastureSim", ui.getTitle());
    }

    @Test
    public void refusesSmallAreaEmptyNameAndCoarsePhoto() throws Exception {
        File dir = Fixture.dir();
        File photo = Fixture.photo(dir, 40, 40);
        UserInterface ui = Fixture.window();
        startNew(ui);
        fillNew(photo, "north", "3");
        // An area of 3 is refused with a message asking for at least 4. The empty name is refused
        // next, and fillNew runs again on the same New run each time.
        assertTrue(Fixture.answer(JOptionPane.OK_OPTION).contains("at least 4"));
        fillNew(photo, "", "100");
        assertTrue(Fixture.answer(JOptionPane.OK_OPTION).contains("name"));
        // 1600 pixels over 2000 m² is under one pixel a square metre.
        fillNew(photo, "north", "2000");
        assertTrue(Fixture.answer(JOptionPane.OK_OPTION).contains("Resolution is below 1 pixel"));
        // After the resolution refusal a new run is started. The file holds plain text, so loading
        // it as an image fails with its own message.
        File broken = new File(dir, "broken.png");
        java.nio.file.Files.write(broken.toPath(), "not an image".getBytes());
        startNew(ui);
        fillNew(broken, "north", "100");
        assertTrue(Fixture.answer(JOptionPane.OK_OPTION).contains("Can not load image"));
        Fixture.edt(new Runnable() { public void run() {} });
        // None of these attempts has loaded a simulation into the window.
        assertFalse(ui.isSimulationLoaded());
    }

    @Test
    public void typingOverTheSelectedAreaReplacesIt() throws Exception {
        startNew(Fixture.window());
        final AreaChooser ac = Fixture.await(AreaChooser.class);
        final JTextField area = (JTextField) Fixture.get(ac, "areaField");
        Fixture.edt(new Runnable() {
            public void run() {
                area.selectAll();
                // As Swing delivers a keystroke: pressed and typed reach the listener before the
                // character replaces the selection, released after.
                KeyEvent k = new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_7, '7');
                ac.keyPressed(k);
                ac.keyTyped(k);
                area.replaceSelection("7");
                ac.keyReleased(k);
            }
        });
        assertEquals("7", area.getText());
        // The chooser's area must read 7, the typed digit, and not a value built from the old
        // selected text.
        assertEquals(7, ac.getChosenArea());
        Fixture.choose(null);
    }
}
