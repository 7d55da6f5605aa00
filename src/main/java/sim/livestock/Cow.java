package sim.livestock;

import java.awt.Graphics;

import sim.Simulation;

/**
 * A cow within the simulation. Roams its field and keeps clear of its
 * neighbours.
 */

public class Cow extends Animal
{
	public Cow(Simulation sim, double x, double y, LivestockGroup herd)
	{
		super(sim,x,y,herd);
	}
	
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
		g.setColor(COLOR_COW);
		super.draw(g);
	}
	
	/**
	 * Overrides the base tick, so cows never age or count minutes.
	 */
	public void animate()
	{
		roam();
	}
	
	public void roam()
	{
		// The target is its own position, so only disperse moves it.
		super.roam(this);
	}
}
