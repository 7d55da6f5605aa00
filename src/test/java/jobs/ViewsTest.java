/*
 * Picks View menu items through their private field names in MenuBar and clicks them on the event
 * thread. It draws the pasture into a 200 by 200 image to compare pixel colours. Each overlay
 * layer must change the pixel at (150, 150) from the plain aerial drawing, and viewNone must
 * restore it. Several menu toggles are checked through the Simulation's state getters. Finally,
 * drawing with animals shown must differ from drawing with them hidden, since the sheep stand
 * inside the image.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import gui.MenuBar;
import gui.UserInterface;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JMenuItem;

import org.junit.Test;

import sim.Simulation;
import support.Fixture;

/** Job 13: the livestock and pasture views of the View menu. */
public class ViewsTest {

    private static void choose(UserInterface ui, String item) throws Exception {
        // The item name is a field of the first MenuBar in the window, read by reflection.
        final JMenuItem m = (JMenuItem) Fixture.get(Fixture.find(ui, MenuBar.class, null), item);
        // doClick(0) runs on the event thread, and the call waits until the click's handlers have
        // returned.
        Fixture.edt(new Runnable() { public void run() { m.doClick(0); } });
    }

    private static int[] draw(final Simulation s) throws Exception {
        final BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Fixture.edt(new Runnable() { public void run() { s.drawPasture(img.getGraphics()); } });
        // getRGB fills a row-major array with scan width 200, so pixel (x, y) sits at y * 200 + x;
        // index 150 * 200 + 150 is (150, 150).
        return img.getRGB(0, 0, 200, 200, null, 0, 200);
    }

    @Test
    public void eachViewDrawsItsLayer() throws Exception {
        File dir = Fixture.dir();
        UserInterface ui = Fixture.simulation(dir);
        Simulation s = Fixture.sim(ui);
        Fixture.north(s, 5);
        // Ten model steps run directly on this thread through Fixture.step before the aerial
        // baseline is drawn.
        Fixture.step(s, 10);
        int[] aerial = draw(s);

        String[] layers = {"viewNitrogen", "viewCapacity", "viewMoisture", "viewHeight", "viewLeaf",
                "viewFrequency", "viewWaterProx"};
        for (String layer : layers) {
            choose(ui, layer);
            Thread.sleep(1100); // one filter a second
            // The current pasture state is redrawn so the new layer appears in the next drawing.
            s.reDraw(s.getPastureState());
            // The layer name serves as the failure message, which shows which overlay left the
            // pixel unchanged.
            assertNotEquals(layer, aerial[150 * 200 + 150], draw(s)[150 * 200 + 150]);
        }
        // Proximity is the last layer chosen, so it must still be the one showing.
        assertTrue(s.showingProximity());
        choose(ui, "viewNone");
        assertTrue(s.showingNone());
        // With no overlay, the sampled pixel must match the first aerial drawing exactly.
        assertEquals(aerial[150 * 200 + 150], draw(s)[150 * 200 + 150]);
        choose(ui, "viewAriel");
        // Clicking viewAriel is expected to turn the aerial view off.
        assertFalse(s.viewingAriel());
        choose(ui, "viewField");
        choose(ui, "viewWater");
        choose(ui, "viewDead");
        // After one click each, fields report off while water paths and deadstock report on.
        assertFalse(s.viewingFields());
        assertTrue(s.viewingWaterPaths() && s.viewingDeadstock());

        choose(ui, "viewNoAnimals");
        assertTrue(s.showingNoAnimals());
        // The image drawn with animals hidden becomes the baseline for the animal modes.
        int[] hidden = draw(s);
        choose(ui, "viewAnimalHunger");
        assertTrue(s.showingAnimalHunger());
        choose(ui, "viewAnimalThirst");
        assertTrue(s.showingAnimalThirst());
        choose(ui, "viewAnimalNormal");
        assertTrue(s.showingAnimalNormal());
        // The sheep placed at (60, 60) lie within the image, so normal animal drawing must change
        // at least one pixel.
        assertFalse(java.util.Arrays.equals(hidden, draw(s)));
    }
}
