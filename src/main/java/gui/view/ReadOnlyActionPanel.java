/*
 * Paints the pasture and adds no click behaviour, so only the base panel's right-drag panning
 * stays active.
 */
package gui.view;

import gui.UserInterface;

import java.awt.Graphics;

import sim.Simulation;

public class ReadOnlyActionPanel extends ActionPanel {
  public ReadOnlyActionPanel(Simulation sim, UserInterface ui) {
    super(sim);
  }
 
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    // With no simulation attached, only the black background and border are drawn.
    if(sim != null) sim.drawPasture(g);
  }
}
