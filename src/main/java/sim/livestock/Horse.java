/*
 * A horse drawn in COLOR_PIG; animate only roams toward its own current point, so it moves just
 * when dispersal pushes it off a neighbour.
 */
package sim.livestock;

import java.awt.Graphics;

import sim.Simulation;

public class Horse extends Animal
{

	public Horse(Simulation sim, double x, double y, LivestockGroup herd)
	{
		super(sim,x,y,herd);
	}

	@Override
	public void drawHunger(Graphics g)
	{
		super.draw(g);
	}

	public void drawThirst(Graphics g)
	{
		super.draw(g);
	}
	
	public void draw(Graphics g)
	{
		g.setColor(COLOR_PIG);
		super.draw(g);
	
	}

	@Override
	public void animate()
	{
		roam();
	}

	@Override
	public void roam()
	{
		super.roam(this);
	}
}
