/*
 * Drives a freshly loaded simulation window through the speed and zoom buttons of its context
 * panel, and through a right-button drag on the view panel, checking one shared Simulation after
 * each step. Fixture reaches private fields by reflection and clicks buttons on the event thread,
 * waiting for each click to finish. Real sleeps let the simulation loop run, so the elapsed-minute
 * checks depend on wall-clock time.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.UserInterface;
import gui.view.ActionPanel;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JTextField;

import org.junit.Test;

import sim.Simulation;
import support.Fixture;

/** Job 7: the Simulate panel's speed, time, zoom and pan. */
public class SimulateTest {

    @Test
    public void speedTimeZoomAndPan() throws Exception {
        File dir = Fixture.dir();
        final UserInterface ui = Fixture.simulation(dir);
        final Simulation s = Fixture.sim(ui);
        Object panel = Fixture.get(ui, "context");
        JTextField speed = (JTextField) Fixture.get(panel, "speedVal");

        // Fixture.simulation(dir) loads with rate 0, and the two presses must read back as speed 2
        // in both the model and the text field.
        Fixture.press(ui, "speedPlus", true);
        Thread.sleep(1500);
        Fixture.press(ui, "speedPlus", true);
        assertEquals(2, s.getSpeed());
        assertEquals("2", speed.getText());
        // After 2.5 s at speed 2, at least one simulated minute must have passed.
        Thread.sleep(2500);
        assertTrue(s.minute() > 0);
        Fixture.press(ui, "speedMax", true);
        assertTrue(s.maxSpeed);
        assertEquals("MAX", speed.getText());
        long at = s.minute();
        Thread.sleep(1500);
        // At MAX, 1.5 s of wall time must add more than 50 simulated minutes.
        assertTrue(s.minute() > at + 50);
        // One minus press from MAX is expected to drop to speed 0 and clear the maxSpeed flag
        // together.
        Fixture.press(ui, "speedMinus", true);
        assertEquals(0, s.getSpeed());
        assertFalse(s.maxSpeed);
        // The sample is taken only after this wait, so the paused check then covers a further 1.5
        // s in which the minute count must not change.
        Thread.sleep(500);
        at = s.minute();
        Thread.sleep(1500);
        assertEquals("paused", at, s.minute());

        Fixture.press(ui, "zoomPlus", true);
        // One plus press takes the zoom from 100 to 200, and the minus press at the end brings it
        // back to 100.
        assertEquals(200, s.getZoom());
        final ActionPanel view = (ActionPanel) Fixture.get(ui, "view");
        Point before = s.getTopLeft();
        // The listener methods are called directly on the event thread, which bypasses the real
        // mouse queue.
        Fixture.edt(new Runnable() {
            public void run() {
                // The right button is pressed at (100, 100) and dragged to (130, 90), a move of 30
                // px right and 10 px up.
                view.mousePressed(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false, MouseEvent.BUTTON3));
                view.mouseDragged(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, 0, 130, 90, 1, false, MouseEvent.BUTTON3));
                view.mouseReleased(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, 130, 90, 1, false, MouseEvent.BUTTON3));
            }
        });
        // The top-left point must shift by the drag's own offsets, (+30, −10), even at zoom 200.
        assertEquals(new Point(before.x + 30, before.y - 10), s.getTopLeft());
        Fixture.press(ui, "zoomMinus", true);
        assertEquals(100, s.getZoom());
    }
}
