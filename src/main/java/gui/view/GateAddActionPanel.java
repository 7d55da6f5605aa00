/*
 * Lets the user add a gate at the position that geom.findClosestGate proposes for the mouse. The
 * candidate is recomputed and drawn highlighted on every move. A single click adds the candidate
 * unless it is null or overlaps another gate, and then returns to pasture mode. A double click
 * simply returns to pasture mode.
 */
package gui.view;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import sim.Simulation;
import sim.pasture.FieldGate;

import utils.GateGeometry;

public class GateAddActionPanel extends ActionPanel {
  private GateGeometry geom;
  private FieldGate closestGate;
  
  public GateAddActionPanel(Simulation sim) {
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
    // The candidate gate is a fresh proposal for each move, and null when geom finds none.
    closestGate = geom.findClosestGate(mouse);
    this.repaint();
  }
  
  public void mouseEntered(MouseEvent e) { }
  
  public void mouseExited(MouseEvent e) { }
  
  public void mouseSingleClicked(MouseEvent e) {
    // A missing or overlapping candidate makes the click a no-op, so the panel stays in add mode.
    if(closestGate == null || geom.doesGateOverlap(closestGate)) return;
    sim.addGate(closestGate);
    sim.setMode(Simulation.MODE_PASTURE);
  } 
  
  public void mouseDoubleClicked(MouseEvent e) {
    // Leaves add mode; the first click of the pair has already acted as a single click.
    sim.setMode(Simulation.MODE_PASTURE);
  } 
}
