package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import gui.UserInterface;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Iterator;

import main.PastureSim;

import org.junit.Test;

import sim.Simulation;
import sim.livestock.Animal;
import sim.livestock.LivestockGroup;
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
        int before = soil.getRGB(149, 89);
        int inside = soil.getRGB(5, 5);
        for (int i = 0; i < 1440; i++) ps.regenerate();
        assertNotEquals("interior cell regrew", inside, soil.getRGB(5, 5));
        assertNotEquals("bottom right cell regrew", before, soil.getRGB(149, 89));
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
        Field energy = Animal.class.getDeclaredField("energy");
        energy.setAccessible(true);
        for (Iterator i = flock.iterator(); i.hasNext();) energy.setFloat(i.next(), 0f);
        Field aStats = PastureSim.class.getDeclaredField("aStats");
        aStats.setAccessible(true);
        StringWriter out = new StringWriter();
        aStats.set(null, new BufferedWriter(out));
        PastureSim.printAnimalData = true;
        try {
            Fixture.step(s, 3);
        } finally {
            PastureSim.printAnimalData = false;
            aStats.set(null, null);
        }
        assertEquals(0, flock.size());
        assertEquals(0, flock.getSize());
    }
}
