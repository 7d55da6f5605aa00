/*
 * Exercises the model code mostly outside the GUI: a day of grass regrowth over a 150 by 90
 * pasture, the removal of animals whose energy is set to zero, GrassModel growth and grazing, and
 * sheep spacing, leader following and the group memory's mean point. Private members are reached
 * through Fixture.get or java.lang.reflect. The static aStats writer and the printAnimalData flag
 * are set only inside try/finally, and they are put back to null and false even if a step fails.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gui.UserInterface;

import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;

import main.PastureSim;

import org.junit.Test;

import sim.Simulation;
import sim.livestock.Animal;
import sim.livestock.LivestockGroup;
import sim.livestock.Sheep;
import sim.model.GrassModel;
import sim.pasture.FieldBounds;
import sim.pasture.PastureState;
import support.Fixture;

/** Job 11: grass regrowth, and animals that live and die in the running model. */
public class ModelTest {

    @Test
    public void oneDayOfRegrowthReachesTheEdgeStrips() throws Exception {
        File dir = Fixture.dir();
        UserInterface ui = Fixture.simulation(dir, 150, 90, 3000, 0);
        PastureState ps = Fixture.sim(ui).getPastureState();
        BufferedImage soil = (BufferedImage) Fixture.get(ps, "soilData");
        // The bottom-right pixel (149, 89) and an interior pixel are sampled before the 1440
        // regenerate calls, and each must differ afterwards.
        int before = soil.getRGB(149, 89);
        int inside = soil.getRGB(5, 5);
        for (int i = 0; i < 1440; i++) ps.regenerate();
        assertNotEquals("interior cell regrew", inside, soil.getRGB(5, 5));
        assertNotEquals("bottom right cell regrew", before, soil.getRGB(149, 89));
        // Masking with 0xFF00 keeps the green byte of the packed ARGB value. Every pixel of the
        // last row (y = 89) and the last column (x = 149) must have a nonzero green byte.
        for (int x = 0; x < 150; x++)
            assertNotEquals("bottom row at " + x, 0, soil.getRGB(x, 89) & 0xFF00);
        for (int y = 0; y < 90; y++)
            assertNotEquals("right column at " + y, 0, soil.getRGB(149, y) & 0xFF00);
    }

    @Test
    public void aGroupWhoseAnimalsAllDiedIsLeftOut() throws Exception {
        File dir = Fixture.dir();
        UserInterface ui = Fixture.simulation(dir);
        Simulation s = Fixture.sim(ui);
        LivestockGroup flock = Fixture.north(s, 3);
        // The private energy field is set to 0 by reflection on every animal of the flock before
        // the model runs.
        Field energy = Animal.class.getDeclaredField("energy");
        energy.setAccessible(true);
        for (Iterator i = flock.iterator(); i.hasNext();) energy.setFloat(i.next(), 0f);
        Field aStats = PastureSim.class.getDeclaredField("aStats");
        aStats.setAccessible(true);
        StringWriter out = new StringWriter();
        // The statistics writer is replaced by a StringWriter, so printing animal data has
        // somewhere to go while the dead animals are processed.
        aStats.set(null, new BufferedWriter(out));
        PastureSim.printAnimalData = true;
        try {
            Fixture.step(s, 3);
        } finally {
            PastureSim.printAnimalData = false;
            aStats.set(null, null);
        }
        // Both size() and getSize() must fall to 0 once the flock's animals have died.
        assertEquals(0, flock.size());
        assertEquals(0, flock.getSize());
    }

    @Test
    public void grassGrowsWithoutTranspirationAndAnEatenUpPatchGivesItsOwnEnergy() throws Exception {
        Simulation s = Fixture.sim(Fixture.simulation(Fixture.dir()));
        GrassModel g = new GrassModel(s);
        g.setData(8, 10, 128, 2000, 2000);
        g.setTranspiration(0);
        g.simulate();
        assertTrue("dry matter after a day without transpiration", g.getDM() > 0);
        // DM 1500 * 10 / 4095 is under ten times the drain scaled by 4 m² a pixel, so it is all eaten.
        g.setData(8, 10, 128, 2000, 10);
        // With these numbers dm is about 3.663 and lai about 2.930, so consume(0.2f, 1) must
        // return about 0.0894.
        float dm = 1500f * 10 / 4095, lai = 6f * 2000 / 4095;
        assertEquals(dm / 10 * lai / 3 / 4, g.consume(0.2f, 1), 1e-5);
    }

    @Test
    public void sheepKeepApartLeaveAnUnreachableLeaderAndRememberGoodPoints() throws Exception {
        // 3 pixels a metre, so animals keep two cells apart.
        final Simulation s = Fixture.sim(Fixture.simulation(Fixture.dir(), 300, 300, 10000, 0));
        LivestockGroup flock = Fixture.north(s, 2);
        Animal a = (Animal) flock.getFirst(), b = (Animal) flock.getLast();
        a.removePos();
        b.removePos();
        // Both animals are taken off the grid and put back by hand, so disperse sees b one cell
        // across and two cells down from a. a must then move to a smaller y, away from b.
        a.setLocation(60.5, 60.5);
        b.setLocation(61.5, 62.5);
        s.getPos()[60][60] = a;
        s.getPos()[61][62] = b;
        a.disperse();
        assertTrue("moved away from the neighbour one across and two down", a.y < 60.5);

        // The stray is placed in a separate field from 150 to 250 with no gates. Its leader is
        // then set by reflection to a, who is outside that field.
        final LivestockGroup stray = new LivestockGroup(s, "stray", Animal.SHEEP, Animal.STATE_ADULT, 1);
        Fixture.edt(new Runnable() {
            public void run() {
                s.addField(new FieldBounds(new Polygon(new int[] {150, 250, 250, 150}, new int[] {150, 150, 250, 250}, 4), s));
                stray.createAnimals(new Point2D.Double(200, 200));
                s.addLivestock(stray);
            }
        });
        Sheep follower = (Sheep) stray.getFirst();
        Field leader = Sheep.class.getDeclaredField("leader");
        leader.setAccessible(true);
        leader.set(follower, a);
        follower.follow();
        assertNull("no gate leads from the stray's field to its leader", leader.get(follower));

        Object memory = flock.memory;
        Method notify = memory.getClass().getMethod("notifyValue", Point2D.Double.class, float.class);
        notify.setAccessible(true);
        // The expected x of 12 is the plain mean (10 + 12 + 14) / 3. Weighting by the values 5, 3
        // and 4 would give about 11.83 instead.
        notify.invoke(memory, new Point2D.Double(10, 10), 5f);
        notify.invoke(memory, new Point2D.Double(12, 10), 3f);
        notify.invoke(memory, new Point2D.Double(14, 10), 4f);
        Method pos = memory.getClass().getMethod("pos");
        pos.setAccessible(true);
        assertEquals("mean of the three points", 12, ((Point2D.Double) pos.invoke(memory)).x, 1e-9);
    }
}
