/*
 * Places a new livestock group on the pasture. While the mouse moves, the field under it is
 * highlighted and the active animal is drawn at the scaled mouse position. A single click creates
 * the group's animals at that position, adds the group to the simulation and switches to livestock
 * mode, and a double click switches to livestock mode without adding anything.
 */
package gui.view;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import sim.Simulation;
import sim.livestock.LivestockGroup;
import sim.pasture.FieldBounds;

import utils.FieldGeometry;

public class LivestockAddActionPanel extends ActionPanel {
  private FieldGeometry geom;
  private FieldBounds closestField;
  /**
   * The group being placed. Inside paintComponent it is hidden by the Graphics parameter of the
   * same name.
   */
  private LivestockGroup g;
  
  public LivestockAddActionPanel(Simulation sim, LivestockGroup g) {
    super(sim);
    this.g = g;
    geom = sim.getFieldGeometry();
    closestField = null;
  }
  
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    sim.drawPasture(g);    
    if(closestField != null) closestField.drawActive(g);
    // Draws the active animal at the last known mouse position, so it follows the cursor on each
    // repaint triggered by mouseMoved.
    Point2D.Double mouse = sim.scaledMousePos(mouseX, mouseY);
    sim.drawActiveAnimal(g, mouse);
  }
  
  public void mouseMoved(MouseEvent e) {
    super.mouseMoved(e);
    Point2D.Double mouse = sim.scaledMousePos(mouseX, mouseY);
    closestField = geom.findContainingFieldDraw(mouse);
    this.repaint();
  }
  
  public void mouseEntered(MouseEvent e) { }
  
  public void mouseExited(MouseEvent e) { }
  
  public void mouseSingleClicked(MouseEvent e) {
    Point2D.Double mouse = sim.scaledMousePos(mouseX, mouseY);
    // Uses the position stored by the last mouse move rather than the click event's coordinates,
    // so creation matches where the preview was drawn.
    g.createAnimals(mouse);
    sim.addLivestock(g);
    // Adding happens once per click, and the mode switch then leaves this panel.
    sim.setMode(Simulation.MODE_LIVESTOCK);
  }
  
  public void mouseDoubleClicked(MouseEvent e) {
    // Leaves without adding; the first click of the pair has already acted as a single click and
    // added the group.
    sim.setMode(Simulation.MODE_LIVESTOCK);
  } 
}
