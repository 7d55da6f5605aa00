/*
 * Drives the Pasture Edit tools with mouse clicks on the window and with direct calls on
 * Simulation. The first test draws, gates, waters and removes fields. The others check how a
 * closed gate cuts off water paths, what removing one of two fields leaves behind, and edge cases
 * of FieldBounds, FieldWater, the gate finder and PathFinderMap. Shapes are clicked through the
 * polygon helper, whose final double click closes each one, and the mode numbers show which tool
 * is waiting for input.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gui.UserInterface;

import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.LinkedList;

import org.junit.Test;

import sim.Simulation;
import sim.pasture.FieldBounds;
import sim.pasture.FieldGate;
import sim.pasture.FieldWater;
import support.Fixture;
import utils.PathFinderMap;

/** Job 9: fields, gates and water drawn with the mouse in Pasture Edit. */
public class PastureEditTest {

    /** Clicks the corners of a polygon; the last one twice, which closes it. */
    private static void polygon(UserInterface ui, int[] xs, int[] ys) throws Exception {
        // A click at (x, y) lands on the pixel (x - 0.5, y - 0.5).
        for (int i = 0; i < xs.length; i++)
            Fixture.click(ui, xs[i] + 1, ys[i] + 1, i == xs.length - 1 ? 2 : 1);
    }

    @Test
    public void addToggleAndRemoveFieldGateAndWater() throws Exception {
        File dir = Fixture.dir();
        final UserInterface ui = Fixture.simulation(dir);
        final Simulation s = Fixture.sim(ui);
        Fixture.edt(new Runnable() { public void run() { s.setMode(100); } });

        // Pressing Add Field sets mode 101, and closing the polygon returns the mode to 100.
        Fixture.press(ui, "addField", true);
        assertEquals(101, s.getMode());
        polygon(ui, new int[] {20, 100, 100, 20}, new int[] {20, 20, 100, 100});
        assertEquals(100, s.getMode());
        assertTrue(s.hasFields());
        FieldBounds field = (FieldBounds) s.state.getFields().getFirst();
        // (60, 60) is the centre of the square drawn from 20 to 100.
        assertTrue(field.holds(new Point2D.Double(60, 60)));

        Fixture.press(ui, "addGate", true);
        // The click at (101, 61) lands on (100.5, 60.5), on the east fence at x = 100. The first
        // click there makes a closed gate, and a second click at the same spot opens it.
        Fixture.click(ui, 101, 61, 1);
        assertTrue(s.hasGates());
        FieldGate gate = s.getGateGeometry().findExistingGate(new Point2D.Double(100, 60));
        assertFalse(gate.isOpen());
        Fixture.click(ui, 101, 61, 1);
        assertTrue(gate.isOpen());

        Fixture.press(ui, "addWater", true);
        // Once the water square from 140 to 170 exists, getDistance from (60, 60) becomes
        // positive.
        polygon(ui, new int[] {140, 170, 170, 140}, new int[] {50, 50, 80, 80});
        assertTrue(s.hasWater());
        assertTrue(s.getWaterPath().getDistance(60, 60) > 0);
        Fixture.press(ui, "addWater", true);
        // A double-click whose first click is refused (inside that water) is ignored.
        Fixture.click(ui, 156, 66, 2);
        // The tool is still waiting in mode 105, so the next square, 70 px lower, becomes the
        // second water.
        assertEquals(105, s.getMode());
        polygon(ui, new int[] {140, 170, 170, 140}, new int[] {120, 120, 150, 150});
        assertEquals(2, s.getWaterGeometry().water.size());

        Fixture.press(ui, "removeWater", true);
        // Each removal click lands inside its target: the first water, the gate on the fence, and
        // then the field.
        Fixture.click(ui, 156, 66, 1);
        assertEquals(1, s.getWaterGeometry().water.size());
        Fixture.press(ui, "removeGate", true);
        Fixture.click(ui, 101, 61, 1);
        assertFalse(s.hasGates());
        Fixture.press(ui, "removeField", true);
        Fixture.click(ui, 60, 60, 1);
        assertFalse(s.hasFields());
    }

    @Test
    public void closedGateKeepsWaterPathsOut() throws Exception {
        File dir = Fixture.dir();
        UserInterface ui = Fixture.simulation(dir);
        final Simulation s = Fixture.sim(ui);
        Fixture.north(s, 1);
        assertTrue(s.getWaterPath().getDistance(60, 60) > 0);
        final FieldGate gate = s.getGateGeometry().findExistingGate(new Point2D.Double(100, 60));
        Fixture.edt(new Runnable() { public void run() { gate.toggle(); } });
        // After toggling, the gate is closed, and getDistance returns a negative value for the
        // field's interior. findOpenNeighbours just past the east fence finds nothing.
        assertTrue("unreachable", s.getWaterPath().getDistance(60, 60) < 0);
        assertEquals(null, s.state.findOpenNeighbours(new Point2D.Double(101, 60)));
    }

    @Test
    public void removingOneOfTwoFieldsLeavesItsGateToTheOutside() throws Exception {
        File dir = Fixture.dir();
        UserInterface ui = Fixture.simulation(dir);
        final Simulation s = Fixture.sim(ui);
        Fixture.north(s, 4);
        // The east field lies against x = 100, the line of the existing gate at (100, 60).
        final FieldBounds east = new FieldBounds(new Polygon(new int[] {100, 130, 130, 100}, new int[] {20, 20, 100, 100}, 4), s);
        Fixture.edt(new Runnable() {
            public void run() {
                s.addField(east);
                // All changes run in one event-thread task. A gate is added at the closest gate
                // place to (100, 40), toggled open, and then its east field is removed.
                s.addGate(s.getGateGeometry().findClosestGate(new Point2D.Double(100, 40)));
                s.getGateGeometry().findExistingGate(new Point2D.Double(100, 40)).toggle();
                s.removeField(east);
            }
        });
        FieldBounds west = (FieldBounds) s.state.getFields().getFirst();
        FieldGate gate = s.getGateGeometry().findExistingGate(new Point2D.Double(100, 40));
        assertEquals(1, s.state.getFields().size());
        // The gate now leads from west to the outside state, and a point just past it finds west
        // as the open neighbour.
        assertSame(s.state, gate.neighbour(west));
        assertSame(west, s.state.findOpenNeighbours(new Point2D.Double(100.5, 40)));
        assertNotNull(s.state.findGate(new Point2D.Double(60, 60)));
        // Sixty more steps then run on the changed layout.
        Fixture.step(s, 60);
    }

    @Test
    public void closingEdgesConcaveWaterNearestFenceAndEdgeWater() throws Exception {
        final Simulation s = Fixture.sim(Fixture.simulation(Fixture.dir()));
        FieldBounds field = new FieldBounds(new Polygon(new int[] {20, 100, 100, 20}, new int[] {20, 20, 100, 100}, 4), s);
        // The pond crosses only the field's closing edge, x = 20; the strip crosses the pond only
        // along its own closing edge, x = 25.
        FieldWater pond = new FieldWater(new Polygon(new int[] {10, 30, 30, 10}, new int[] {50, 50, 60, 60}, 4), s);
        LinkedList all = new LinkedList();
        all.add(pond);
        assertTrue(field.findAvailableWater(all).contains(pond));
        assertTrue(pond.overlap(new Polygon(new int[] {25, 40, 40, 25}, new int[] {40, 40, 70, 70}, 4)));

        // A U-shaped pond's bounds centre lies in its notch.
        FieldWater u = new FieldWater(new Polygon(new int[] {120, 180, 180, 170, 170, 130, 130, 120},
                new int[] {120, 120, 180, 180, 130, 130, 180, 180}, 8), s);
        u.initialise(s);
        // The bounding box runs from 120 to 180, so its centre (150, 150) falls in the notch
        // between x = 130 and 170 below y = 130. contains must still hold once initialise has set
        // centre.
        assertTrue("centre inside the water", u.contains(u.centre));

        // The short edge from (100, 100) to (80, 80) lies on a line passing 1.4 px from (27, 25),
        // whose nearest fence is the top one, 5 px away.
        final FieldBounds notched = new FieldBounds(new Polygon(new int[] {20, 100, 100, 80, 20},
                new int[] {20, 20, 100, 80, 100}, 5), s);
        Fixture.edt(new Runnable() { public void run() { s.addField(notched); } });
        assertNotNull(s.getGateGeometry().findClosestGate(new Point2D.Double(27, 25)));

        // Cells are 2 px, so the last column's centre is at x = 199.
        assertTrue(PathFinderMap.willBeDetected(s, new Polygon(new int[] {198, 200, 200, 198},
                new int[] {100, 100, 102, 102}, 4)));
    }
}
