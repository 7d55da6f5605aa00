/*
 * Opens each of the three graph windows from its View menu item, works its series check box,
 * period field and Update Axis button, draws it into an off-screen image and closes it. While a
 * window is open its menu item is disabled, and closing the window clears the window's field and
 * re-enables the item. A second test shows that a GraphWindow subclass with no series of its own
 * still becomes visible. The same test checks how GraphData answers for a day with no data.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gui.MenuBar;
import gui.UserInterface;
import gui.graph.GraphWindow;

import java.awt.Graphics;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.Test;

import sim.Simulation;
import support.Fixture;
import utils.GraphData;

/** Job 14: the three graph windows, their series check boxes, period and axis. */
public class GraphTest {

    @Test
    public void graphWindowsOpenDrawAndClose() throws Exception {
        File dir = Fixture.dir();
        final UserInterface ui = Fixture.simulation(dir);
        Simulation s = Fixture.sim(ui);
        Fixture.north(s, 5);
        Fixture.step(s, 1440);
        MenuBar bar = Fixture.find(ui, MenuBar.class, null);
        // Each pair names a member of the menu bar and a member of the window, and both are read
        // through Fixture.get.
        String[][] graphs = {{"viewAnimalNutrition", "nutritionWindow"}, {"viewPastureState", "pastureWindow"},
                {"viewAnimalBehaviour", "behaviourWindow"}};
        for (String[] g : graphs) {
            final JMenuItem item = (JMenuItem) Fixture.get(bar, g[0]);
            Fixture.edt(new Runnable() { public void run() { item.doClick(0); } });
            final GraphWindow w = (GraphWindow) Fixture.get(ui, g[1]);
            assertNotNull(w);
            assertFalse(item.isEnabled());
            // The window may become visible some time after the click, so the test waits up to ten
            // seconds in 50 ms steps.
            long end = System.currentTimeMillis() + 10000;
            while (!w.isShowing() && System.currentTimeMillis() < end) Thread.sleep(50);
            final JCheckBox series = Fixture.find(w, JCheckBox.class, null);
            final JTextField period = Fixture.find(w, JTextField.class, null);
            Fixture.edt(new Runnable() {
                public void run() {
                    series.doClick(0);
                    period.setText("1");
                    // Update Axis writes the period back as a parsed number, so "1" reads "1.0"
                    // afterwards (checked below).
                    Fixture.button(w, "Update Axis").doClick(0);
                    // The graph is drawn into an off-screen 600 by 350 RGB image, so drawGraph
                    // runs without the window painting.
                    BufferedImage img = new BufferedImage(600, 350, BufferedImage.TYPE_INT_RGB);
                    w.drawGraph(img.getGraphics());
                }
            });
            assertTrue(period.getText().equals("1.0"));
            Fixture.edt(new Runnable() {
                // A WINDOW_CLOSING event closes the window the same way its title bar does.
                public void run() { w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)); }
            });
            assertNull(Fixture.get(ui, g[1]));
            assertTrue(item.isEnabled());
        }
    }

    @Test
    public void aWindowWithoutSeriesShowsAndTheYearMeanTracksMinuteData() throws Exception {
        final UserInterface ui = Fixture.simulation(Fixture.dir());
        final Simulation s = Fixture.sim(ui);
        // The window is built on the event thread, and the Callable passes the new window back to
        // the test thread.
        final GraphWindow bare = Fixture.edt(new java.util.concurrent.Callable<GraphWindow>() {
            public GraphWindow call() {
                // The empty drawGraph override gives a window with no series to draw.
                return new GraphWindow(ui, s, "Bare") { public void drawGraph(Graphics g) {} };
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!bare.isShowing() && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(bare.isShowing());

        // A whole day of ones; day 5 has no data of its own, so it reads the year's mean.
        GraphData log = new GraphData();
        // The 1440 calls cover minute indexes 0 to 1439, each with the value 1.
        for (int t = 0; t < 1440; t++) log.updateMin(t, 1);
        assertEquals(1, log.getVal(5), 1e-6);
    }
}
