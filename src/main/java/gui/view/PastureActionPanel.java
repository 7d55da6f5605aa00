/*
 * Serves as the default pasture view, where the user opens and closes gates. While the mouse
 * moves, the existing gate near it becomes the highlighted gate, with its draw toggle set. A
 * single click toggles that gate. notifyExit clears the toggle flag when the view is left.
 */
package gui.view;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import sim.Simulation;
import sim.pasture.FieldGate;

import utils.GateGeometry;

public class PastureActionPanel extends ActionPanel {
  private FieldGate existingGate;
  private GateGeometry geom;
  
  public PastureActionPanel(Simulation sim) {
    super(sim);
    geom = sim.getGateGeometry();
    existingGate = null;
  }
  
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    sim.drawPasture(g);
    if(existingGate != null) existingGate.drawActive(g);
  }
  
  public void mouseMoved(MouseEvent e) {
    super.mouseMoved(e);
    Point2D.Double mouse = sim.scaledMousePos(mouseX, mouseY);
    FieldGate found = geom.findExistingGate(mouse);
    // Only a different, newly found gate moves the highlight. Moving away from every gate keeps
    // the previous gate selected, so a later click still toggles it.
    if(found != null && found != existingGate) {
      // Clears the flag on the previously selected gate so that at most one gate has its draw
      // toggle set through this panel.
      if(existingGate != null) existingGate.unsetDrawToggle();
      found.setDrawToggle();
      existingGate = found;
    }
    this.repaint();
  }
  
  public void mouseSingleClicked(MouseEvent e) {
    if(existingGate != null) {
      existingGate.toggle();
      this.repaint();
    }
  }
  
  /**
   * Called when leaving this view, so the selected gate no longer carries the draw toggle flag.
   */
  public void notifyExit() {
    if(existingGate != null) existingGate.unsetDrawToggle();
  }
  
  public void mouseDoubleClicked(MouseEvent e) { }
  
  public void mouseEntered(MouseEvent e) { }
  
  public void mouseExited(MouseEvent e) { }
}
