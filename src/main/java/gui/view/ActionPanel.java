/*
 * Provides the base drawing surface shared by the editing views: a black panel with a bevel border
 * that registers itself with the simulation as its action panel. It turns left clicks into two
 * overridable hooks, single and double click, and pans the simulation while the right button is
 * dragged. Subclasses read the protected mouseX and mouseY fields, which mouseMoved keeps current,
 * so an override of mouseMoved must call super first.
 */
package gui.view;

import gui.UserInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import sim.Simulation;

public class ActionPanel extends JPanel implements MouseListener, MouseMotionListener {
  protected Simulation sim;
  /**
   * Counts left clicks since the mouse last moved; only mouseMoved resets it.
   */
  protected int clicks;
  protected int mouseX;
  protected int mouseY;
  
  /**
   * Last drag position, used so each drag event pans by the step since the previous event.
   */
  private int oldX, oldY;  
  private boolean dragging = false;
  
  public ActionPanel(Simulation sim) {
    super();
    this.sim = sim;
    setBackground(Color.BLACK);
    setBorder(BorderFactory.createLoweredBevelBorder());
    addMouseListener(this);
    addMouseMotionListener(this);
    Dimension d = null;
    // Without a simulation the panel takes the interface's initial size; otherwise it matches the
    // pasture size.
    if(sim != null) {
      clicks = 0;
      d = new Dimension(sim.getPastureSize().width, sim.getPastureSize().height);
    } else {
      d =  new Dimension(UserInterface.INIT_WIDTH, UserInterface.INIT_HEIGHT);
    }
    setPreferredSize(d);
    
    if(sim != null) sim.setActionPanel(this);
  }
  
  public void setSimulation(Simulation sim) {
    this.sim = sim;
    setPreferredSize(new Dimension(sim.getPastureSize().width,
				   sim.getPastureSize().height));
    sim.setActionPanel(this);
  }
    
  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
  }
  
  /*
   * Mouse options for scrolling and selection
   */
  public final void mouseClicked(MouseEvent e) {
    if(e.getButton() == MouseEvent.BUTTON1) {
      // Check for a double click
      if(++clicks > 2) {
        return;
      }
      if(clicks == 2) {
	mouseDoubleClicked(e);
	return;
      }
      mouseSingleClicked(e);
    }
  }
  
  public void mouseMoved(MouseEvent e) {
    // Any movement starts a new click sequence.
    clicks = 0;
    mouseX = e.getX();
    mouseY = e.getY();
  }
  
  /**
   * Hooks for subclasses; both do nothing here.
   */
  public void mouseSingleClicked(MouseEvent e) { }
  
  public void mouseDoubleClicked(MouseEvent e) { }
  
  public final void mouseDragged(MouseEvent e) {
    if(dragging) {
      // Pans by the offset from the previous drag event, e.g. moving from (100,50) to (104,47)
      // pans by (4,-3).
      sim.pan(e.getX() - oldX, e.getY() - oldY);
      oldX = e.getX();
      oldY = e.getY();
      repaint();
    }
  }
  
  public void mouseEntered(MouseEvent e) { }
  
  public void mouseExited(MouseEvent e) { }
  
  public final void mousePressed(MouseEvent e) {
    // Only the right button starts a pan, so left-button drags never move the view.
    if(e.getButton() == MouseEvent.BUTTON3) {
      dragging = true;
      oldX = e.getX();
      oldY = e.getY();
    }
  }
  
  public final void mouseReleased(MouseEvent e) {
    if(e.getButton() == MouseEvent.BUTTON3) dragging = false;
  }
}
