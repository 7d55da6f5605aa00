/*
 * Lets the user remove an existing gate. The gate that geom.findExistingGate returns for the mouse
 * position is drawn highlighted. A single click on it removes it and returns to pasture mode, and
 * a double click returns to pasture mode without removing anything.
 */
package gui.view;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import sim.Simulation;
import sim.pasture.FieldGate;

import utils.GateGeometry;

public class GateRemoveActionPanel extends ActionPanel {
  private GateGeometry geom;
  private FieldGate closestGate;
  
  public GateRemoveActionPanel(Simulation sim) {
    super(sim);
    geom = sim.getGateGeometry();
    closestGate = null;
  }
  
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    sim.drawPasture(g);    
    if(closestGate != null) closestGate.drawActive(g);
  }

  public void mouseMoved(MouseEvent e) {
    super.mouseMoved(e);
    Point2D.Double mouse = sim.scaledMousePos(mouseX, mouseY);
    // Becomes null when no existing gate is near the mouse, which clears the highlight.
    closestGate = geom.findExistingGate(mouse);
    this.repaint();
  }
  
  public void mouseEntered(MouseEvent e) { }
  
  public void mouseExited(MouseEvent e) { }
  
  public void mouseSingleClicked(MouseEvent e) {
    if(closestGate != null) {
      // Returns to pasture mode only when a gate was actually removed; otherwise the panel stays
      // in remove mode.
      sim.removeGate(closestGate);
      sim.setMode(Simulation.MODE_PASTURE);
    }
  } 
  
  public void mouseDoubleClicked(MouseEvent e) {
    // Leaves remove mode; the first click of the pair has already acted as a single click.
    sim.setMode(Simulation.MODE_PASTURE);
  } 
}
