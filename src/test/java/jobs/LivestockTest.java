/*
 * Works the Livestock Edit tools through the window. A group is added with the Add Group dialog,
 * whose size check is tried first with the field as it comes and then with a negative size. The
 * group is placed with a click, moved with Place Group, and groups are removed through the Select
 * Group dialog. After each step the test checks the mode number, the simulation's group list and
 * its position grid.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gui.UserInterface;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

import sim.Simulation;
import sim.livestock.Animal;
import sim.livestock.LivestockGroup;
import support.Fixture;

/** Job 10: add, move and remove a livestock group in Livestock Edit. */
public class LivestockTest {

    /**
     * pick waits for the Select Group dialog and presses the button labelled with the group name.
     * With two groups of the same name, the test indexes the buttons directly instead.
     */
    private static void pick(String group) throws Exception {
        JDialog d = Fixture.dialog("Select Group");
        Fixture.press(d, group);
    }

    @Test
    public void addMoveAndRemoveAGroup() throws Exception {
        File dir = Fixture.dir();
        final UserInterface ui = Fixture.simulation(dir);
        final Simulation s = Fixture.sim(ui);
        Fixture.edt(new Runnable() { public void run() { s.setMode(200); } });

        Fixture.press(ui, "addGroup", false);
        JDialog add = Fixture.dialog("Add Group");
        final JTextField name = Fixture.find(add, JTextField.class, null);
        Fixture.edt(new Runnable() { public void run() { name.setText("flock"); } });
        final AbstractButton place = Fixture.button(add, "Place");
        // The refused click raises a modal message, so the click is queued and the test thread
        // answers the message.
        Fixture.later(new Runnable() { public void run() { place.doClick(0); } });
        assertTrue(Fixture.answer(JOptionPane.OK_OPTION).contains("at least one"));
        final JTextField size = (JTextField) Fixture.get(add, "qtyValue");
        Fixture.edt(new Runnable() { public void run() { size.setText("-3"); } });
        Fixture.later(new Runnable() { public void run() { place.doClick(0); } });
        assertTrue(Fixture.answer(JOptionPane.OK_OPTION).contains("at least one"));
        Fixture.edt(new Runnable() { public void run() { size.setText("6"); } });
        Fixture.press(add, "Place");
        Fixture.edt(new Runnable() { public void run() {} });
        // After Place the mode is 201 until a click on the pasture puts the group down and returns
        // the mode to 200.
        assertEquals(201, s.getMode());
        Fixture.click(ui, 61, 61, 1);
        assertEquals(200, s.getMode());
        LivestockGroup flock = (LivestockGroup) s.getLivestock().getFirst();
        assertEquals("flock", flock.getName());
        assertEquals(6, flock.size());
        assertTrue(flock.getFirst() instanceof sim.livestock.Sheep);
        // A click at (61, 61) lands on the point (60.5, 60.5), so the group's last animal occupies
        // cell [60][60].
        assertSame(flock.getLast(), s.getPos()[60][60]);

        Fixture.press(ui, "placeGroup", false);
        pick("flock");
        Fixture.edt(new Runnable() { public void run() {} });
        Fixture.click(ui, 151, 151, 1);
        Animal a = (Animal) flock.getFirst();
        // The move click at (151, 151) puts the first animal at x = 150.5 and empties the old
        // cell.
        assertEquals(150.5, a.x, 1e-9);
        assertNull("old cell left empty", s.getPos()[60][60]);
        assertSame(flock.getLast(), s.getPos()[150][150]);

        // A second group named flock is told apart by its own button.
        Fixture.press(ui, "addGroup", false);
        JDialog add2 = Fixture.dialog("Add Group");
        final JTextField name2 = Fixture.find(add2, JTextField.class, null);
        final JTextField size2 = (JTextField) Fixture.get(add2, "qtyValue");
        Fixture.edt(new Runnable() { public void run() { name2.setText("flock"); size2.setText("2"); } });
        Fixture.press(add2, "Place");
        Fixture.edt(new Runnable() { public void run() {} });
        Fixture.click(ui, 41, 41, 1);
        Fixture.press(ui, "removeGroup", false);
        // Both groups are named flock, so the dialog's groups array is indexed. Button 1 is the
        // newer group, and removing it leaves the original flock first in the list.
        final AbstractButton second = ((AbstractButton[]) Fixture.get(Fixture.dialog("Select Group"), "groups"))[1];
        Fixture.edt(new Runnable() { public void run() { second.doClick(0); } });
        Fixture.edt(new Runnable() { public void run() {} });
        assertEquals(1, s.getLivestock().size());
        assertSame(flock, s.getLivestock().getFirst());

        Fixture.press(ui, "removeGroup", false);
        pick("flock");
        Fixture.edt(new Runnable() { public void run() {} });
        // Removing the last group leaves no livestock and returns the mode to 200.
        assertFalse(s.hasLivestock());
        assertEquals(200, s.getMode());
    }
}
