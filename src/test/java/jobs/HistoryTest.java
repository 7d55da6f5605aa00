/*
 * Builds a run with saved history frames and walks through them with the Start, Right, Left and
 * End icons of the context panel. After each press the test checks the frame number, the type of
 * the shown state, its time and its field count. A second test runs a FileManager.HistoryLoader
 * thread for one frame and reads back the state it loaded.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gui.UserInterface;
import gui.icon.EndIcon;
import gui.icon.LeftIcon;
import gui.icon.RightIcon;
import gui.icon.StartIcon;

import java.awt.Container;
import java.io.File;

import org.junit.Test;

import sim.FrozenState;
import sim.Simulation;
import sim.State;
import support.Fixture;
import utils.FileManager;

/** Job 12: stepping through the saved history frames. */
public class HistoryTest {

    @Test
    public void stepThroughSavedFramesAndBack() throws Exception {
        File dir = Fixture.dir();
        final UserInterface ui = Fixture.simulation(dir);
        final Simulation s = Fixture.sim(ui);
        Fixture.north(s, 3);
        Fixture.step(s, 30);
        Fixture.save(s);
        Fixture.step(s, 30);
        // Three frames are saved here: the one taken before the field and flock exist, one at time
        // 0 after them, and the explicit save after 30 minutes.
        assertEquals(3, s.getHistoryCount());
        State current = s.state;
        // The context panel is read after the mode switch, because the history icons are pressed
        // on it.
        Fixture.edt(new Runnable() { public void run() { s.setMode(300); } });
        Container panel = (Container) Fixture.get(ui, "context");

        Fixture.press(panel, StartIcon.class);
        assertEquals(0, s.getHistoryNumber());
        assertTrue(s.state instanceof FrozenState);
        assertEquals(0, s.state.getTime());
        assertEquals(0, s.state.getFields().size());
        Fixture.press(panel, RightIcon.class);
        Fixture.press(panel, RightIcon.class);
        assertEquals(2, s.getHistoryNumber());
        // Times are in milliseconds, so the frame saved after Fixture.step(s, 30) reads 30 *
        // 60000.
        assertEquals(30 * 60000, s.state.getTime());
        assertEquals(1, s.state.getFields().size());
        Fixture.press(panel, LeftIcon.class);
        assertEquals(1, s.getHistoryNumber());
        assertEquals(0, s.state.getTime());
        // End moves to number 3, one past the last saved frame. That is the live state object held
        // before browsing, now at 60 minutes.
        Fixture.press(panel, EndIcon.class);
        assertEquals(3, s.getHistoryNumber());
        assertSame(current, s.state);
        assertEquals(60 * 60000, s.state.getTime());
    }

    @Test
    public void aHistoryLoaderThreadLoadsItsFrame() throws Exception {
        Simulation s = Fixture.sim(Fixture.simulation(Fixture.dir()));
        Fixture.north(s, 3);
        // The loader is given the simulation's FileManager and frame index 1. join waits at most
        // ten seconds before the done flag is read.
        FileManager.HistoryLoader loader = new FileManager.HistoryLoader((FileManager) Fixture.get(s, "file"), 1);
        loader.start();
        loader.join(10000);
        assertTrue(loader.done);
        assertNotNull(loader.getResult());
        assertEquals(1, loader.getResult().getFields().size());
    }
}
