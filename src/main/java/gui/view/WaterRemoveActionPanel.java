/*
 * Lets the user pick a water area to delete. Moving the mouse looks up the water containing the
 * scaled cursor position and highlights it. A single click removes that water and returns to
 * pasture mode. A double click only switches back to pasture mode.
 */
package gui.view;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import sim.Simulation;
import sim.pasture.FieldWater;

import utils.WaterGeometry;

public class WaterRemoveActionPanel extends ActionPanel
{
    private WaterGeometry geom;

    private FieldWater closestWater;

    public WaterRemoveActionPanel(Simulation _sim)
    {
        super(_sim);
        geom=sim.getWaterGeometry();
        closestWater = null;
    }

   public void paintComponent(Graphics g)
   {

        super.paintComponent(g);

        sim.drawPasture(g);

        if(closestWater!=null)
        {
            closestWater.drawActive(g);
        }

    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

	public void mouseMoved(MouseEvent e)
    {
		super.mouseMoved(e);
		Point2D.Double scaledPoint = sim.scaledMousePos(mouseX,mouseY);
		// This is null when no water contains the cursor, and then nothing is highlighted and a
		// single click does nothing.
		closestWater = geom.findContainingFieldDraw(scaledPoint);
		repaint();
	}

    public void mouseSingleClicked(MouseEvent e)
    {
		if(closestWater != null)
        {
            sim.removeWater(closestWater);
            sim.setMode(Simulation.MODE_PASTURE);
		}
    }

    public void mouseDoubleClicked(MouseEvent e)
    {
        sim.setMode(Simulation.MODE_PASTURE);
    }

}
