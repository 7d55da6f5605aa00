/*
 * Opens an empty window the way the program starts and checks that no simulation is loaded. The
 * menu bar must hold exactly three menus, File, Mode and View, in that order. With nothing loaded,
 * the File menu's first item is enabled and its fourth is disabled.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.MenuBar;
import gui.UserInterface;

import javax.swing.JMenu;

import org.junit.Test;

import support.Fixture;

/** Job 1: the program opens an empty window with File, Mode and View menus. */
public class StartTest {

    @Test
    public void emptyWindowHasFileModeAndViewMenus() throws Exception {
        UserInterface ui = Fixture.window();
        assertTrue(ui.isShowing());
        assertFalse(ui.isSimulationLoaded());
        // Fixture.find returns the first MenuBar met in a depth-first walk of the window's
        // components.
        MenuBar bar = Fixture.find(ui, MenuBar.class, null);
        assertEquals(3, bar.getMenuCount());
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("Mode", bar.getMenu(1).getText());
        assertEquals("View", bar.getMenu(2).getText());
        JMenu file = bar.getMenu(0);
        assertTrue(file.getItem(0).isEnabled());          // New...
        assertFalse(file.getItem(3).isEnabled());         // Save, with no simulation
        ui.close();
    }
}
