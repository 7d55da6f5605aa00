/*
 * Lets the user remove a field by clicking inside it. While the mouse moves, the field returned by
 * geom.findContainingFieldDraw for the scaled position is remembered and drawn highlighted. A
 * single click on such a field removes it and returns to pasture mode, and a double click returns
 * to pasture mode without removing anything.
 */
package gui.view;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import sim.Simulation;
import sim.pasture.FieldBounds;

import utils.FieldGeometry;

public class FieldRemoveActionPanel extends ActionPanel {
  private FieldGeometry geom;
  private FieldBounds closestField;
  
  public FieldRemoveActionPanel(Simulation sim) {
    super(sim);
    geom = sim.getFieldGeometry();
    closestField = null;
  }
  
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    sim.drawPasture(g);    
    if(closestField != null) closestField.drawActive(g);
  }

  public void mouseMoved(MouseEvent e) {
    super.mouseMoved(e);
    Point2D.Double mouse = sim.scaledMousePos(mouseX, mouseY);
    // Becomes null when the mouse is over no field, which turns off both the highlight and
    // removal.
    closestField = geom.findContainingFieldDraw(mouse);
    this.repaint();
  }
  
  public void mouseEntered(MouseEvent e) { }
  
  public void mouseExited(MouseEvent e) { }
  
  public void mouseSingleClicked(MouseEvent e) {
    // A click outside every field does nothing, so the panel stays in remove mode.
    if(closestField != null) {
      sim.removeField(closestField);
      sim.setMode(Simulation.MODE_PASTURE);
    }
  } 
  
  public void mouseDoubleClicked(MouseEvent e) {
    // Leaves remove mode; the first click of the pair has already acted as a single click.
    sim.setMode(Simulation.MODE_PASTURE);
  } 
}
