/*
 * Models an animal whose double position, truncated, indexes an occupancy grid, pos, so neighbours
 * are found by cell. A subclass's roam hands a target point to roam(Point2D.Double): preventStray
 * accepts or refuses it by water and field connectivity, disperse searches nearby cells for a
 * neighbour and separate steps away from it, then the grid entry is moved. Transient links are not
 * serialized, so after readObject the animal needs initialise before it roams or draws.
 */
package sim.livestock;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import sim.Simulation;
import sim.pasture.AnimalContainer;
import sim.pasture.PastureState;

import utils.FieldGeometry;
import utils.Vector2D;

/**
 * An animated creature that takes up space and has a number of attributes,
 * such as age.
 */

public abstract class Animal extends Point2D.Double implements Serializable
{
	public static final int COW = 0;
	public static final int SHEEP = 1;
	public static final int HORSE = 2;
	/**
	 * Subclass draw methods set one of these colours before calling Animal.draw.
	 */
	public static final Color COLOR_COW = new Color(255,200,0);
	public static final Color COLOR_SHEEP = Color.WHITE;
	public static final Color COLOR_PIG = Color.BLACK;
	public static final Color COLOR_ACTIVE = Color.LIGHT_GRAY;
	public static final int STATE_EARLY = 0;
	public static final int STATE_LATE = 1;
	public static final int STATE_PREGNANT = 2;
	public static final int STATE_LACTATING = 3;
	public static final int STATE_ADULT = 4;
	public static final int DO_NOTHING = 0;
	public static final int EAT = 1;
	public static final int FORAGE = 2;
	public static final int DRINK = 3;
	public static final int HERD = 4;
	public static final int MEMORY = 5;
	public static final int LMEMORY = 6;

	// Regular attributes 
	protected transient Simulation sim;
	/**
	 * Not written by writeObject; initialise restores these, and pos only in its four-argument
	 * form.
	 */
	protected transient LivestockGroup herd;
	protected transient FieldGeometry geom;
	protected transient PastureState grass;
	protected transient AnimalContainer bounds;
	protected transient Animal pos[][];

	protected boolean sex;

	protected int age;
	
	protected float energy;
	protected float hydration;
	
	protected int minutesPassed;

	protected Vector2D direction; // Facing direction; updated when separating from a neighbour.
	protected boolean alive;
	/**
	 * Writes itself into pos with no bounds check, so the start point must lie inside the grid; x
	 * of 3.7 writes pos[3][...].
	 */
	public Animal(Simulation sim, double x, double y, LivestockGroup herd)
	{
		this.sim = sim;
		this.herd = herd;
		this.x = x;
		this.y = y;
		this.minutesPassed = 0;
		geom = sim.getFieldGeometry();
		bounds = geom.findContainingField(this);
		grass = sim.getPastureState();
		pos = sim.getPos();
		pos[(int)x][(int)y] = this;
		direction = new Vector2D();
	}
	
	/**
	 * pos is set first so the grid write below has a target; that write is skipped outside the
	 * pasture bounds.
	 */
	public void initialise(Simulation sim, Animal[][] animal, PastureState grass, LivestockGroup herd)
	{
		pos = animal;
		initialise(sim, grass, herd);
		if(sim.withinPastureBounds((int) x, (int) y))
			pos[(int)x][(int)y] = this;
	}
	
	public void initialise(Simulation sim, PastureState grass, LivestockGroup herd)
	{
		this.sim = sim;
		geom = sim.getFieldGeometry();
		bounds = geom.findContainingField(this);
		this.grass = grass;
		this.herd = herd;
	}
	
	public float energy()
	{
		return energy;
	}
	
	public float hydration()
	{
		return hydration;
	}
	
	/**
	 * Only an animal in the removed field falls back to sim.state.
	 */
	public void notifyFieldRemoval(AnimalContainer field)
	{
		if(field == bounds)
			bounds = sim.state;
	}
	
	protected void animate()
	{
		minutesPassed++;
		if(minutesPassed == 525960) // Minutes in a year of 365.25 days; tick over to the next year.
		{
			minutesPassed = 0;
			age++;
		}
	}
	
	public boolean isAlive()
	{
		return alive;
	}
	
	protected abstract void roam();

	/**
	 * prevX and prevY are taken before either move, so the old cell can be released even when both
	 * moves happen.
	 */
	protected void roam(Point2D.Double p) // Not so random roam.
	{
			double prevX = x;
			double prevY = y;
			preventStray(p);
			disperse();

			// Only this animal's own entry is cleared. Clear before setting: if the animal stays in
			// one cell, the next line writes it back, and the reverse order would leave it empty.
			if(withinArea(prevX,prevY) && pos[(int)prevX][(int)prevY] == this)
				pos[(int)prevX][(int)prevY] = null;
			if(withinArea(x,y))
				pos[(int)x][(int)y] = this;
	}
	
	/**
	 * Water always blocks. Otherwise p is taken if the current field holds it, or if the field
	 * holding p is connected to the current one along the segment from here to p, which then
	 * becomes current; else nothing changes.
	 */
	private void preventStray(Point2D.Double p)
	{
		if(sim.getWaterGeometry().inWater(p))
			return;
		if(bounds.holds(p))
		{
			x = p.x;
			y = p.y;
		}
		else
		{
			AnimalContainer newField = geom.findContainingField(p);
			if(bounds.connected(newField, new Line2D.Double(this, p)))
			{
				x = p.x;
				y = p.y;
				bounds = newField;
			}
		}
	}
	
	/**
	 * Radius: a size of 4 gives (4+1)/2.0 = 2.5, truncated to 2. After the own cell, each ring m
	 * tests its four axial cells, then the off-axis cells, then the corners, each as a batch; the
	 * first non-empty batch triggers the one separation, so nearer cells win.
	 */
	public void disperse() // Searches outward ring by ring and moves away from one neighbour found.
	{
		int radius = (int) ((sim.ANIMAL_SIZE+1)/2.0);
		int coorX = (int) x;
		int coorY = (int) y;

			if(withinArea(coorX,coorY) && pos[coorX][coorY] != this && pos[coorX][coorY] != null)
			{
				separate(pos[coorX][coorY]);
				return;
			}
			for(int m = 1; m<=radius; m++)
			{
				Vector<Animal> as = new Vector<Animal>();
				if(withinArea(coorX+m,coorY) && pos[coorX+m][coorY] != null && pos[coorX+m][coorY] != this)
				{
					as.add(pos[coorX+m][coorY]);
				}
				if(withinArea(coorX-m,coorY) && pos[coorX-m][coorY] != null && pos[coorX-m][coorY] != this)
				{
					as.add(pos[coorX-m][coorY]);
				}
				if(withinArea(coorX,coorY+m) && pos[coorX][coorY+m] != null && pos[coorX][coorY+m] != this)
				{
					as.add(pos[coorX][coorY+m]);
				}
				if(withinArea(coorX,coorY-m) && pos[coorX][coorY-m] != null && pos[coorX][coorY-m] != this)
				{
					as.add(pos[coorX][coorY-m]);
				}
				if(separationDone(as))
					return;

				// The eight cells at offsets (±k,±m) and (±m,±k) are tested only if (coorX+k,
				// coorY+m) lies closer than radius to the exact position; a like test on (coorX+m,
				// coorY+m) gates the corners.
				for(int k = 1; k<m; k++)
				{
					if(distance(new Point2D.Double(coorX+k, coorY+m)) < radius)
					{
						Vector<Animal> a = new Vector<Animal>();
						if(withinArea(coorX+k,coorY+m) && pos[coorX+k][coorY+m] != null && pos[coorX+k][coorY+m] != this)
						{
							a.add(pos[coorX+k][coorY+m]);
						}
						if(withinArea(coorX+k,coorY-m) && pos[coorX+k][coorY-m] != null && pos[coorX+k][coorY-m] != this)
						{
							a.add(pos[coorX+k][coorY-m]);
						}
						if(withinArea(coorX-k,coorY+m) && pos[coorX-k][coorY+m] != null && pos[coorX-k][coorY+m] != this)
						{
							a.add(pos[coorX-k][coorY+m]);
						}
						if(withinArea(coorX-k,coorY-m) && pos[coorX-k][coorY-m] != null && pos[coorX-k][coorY-m] != this)
						{
							a.add(pos[coorX-k][coorY-m]);
						}
						if(withinArea(coorX+m,coorY+k) && pos[coorX+m][coorY+k] != null && pos[coorX+m][coorY+k] != this)
						{
							a.add(pos[coorX+m][coorY+k]);
						}
						if(withinArea(coorX+m,coorY-k) && pos[coorX+m][coorY-k] != null && pos[coorX+m][coorY-k] != this)
						{
							a.add(pos[coorX+m][coorY-k]);
						}
						if(withinArea(coorX-m,coorY+k) && pos[coorX-m][coorY+k] != null && pos[coorX-m][coorY+k] != this)
						{
							a.add(pos[coorX-m][coorY+k]);
						}
						if(withinArea(coorX-m,coorY-k) && pos[coorX-m][coorY-k] != null && pos[coorX-m][coorY-k] != this)
						{
							a.add(pos[coorX-m][coorY-k]);
						}
						if(separationDone(a))
							return;
					}

					

				}
				if(distance(new Point2D.Double(coorX+m, coorY+m)) < radius)
				{
					Vector<Animal> a = new Vector<Animal>();
					if(withinArea(coorX+m,coorY+m) && pos[coorX+m][coorY+m] != null && pos[coorX+m][coorY+m] != this)
					{
						a.add(pos[coorX+m][coorY+m]);
					}
					if(withinArea(coorX+m,coorY-m) && pos[coorX+m][coorY-m] != null && pos[coorX+m][coorY-m] != this)
					{
						a.add(pos[coorX+m][coorY-m]);
					}
					if(withinArea(coorX-m,coorY+m) && pos[coorX-m][coorY+m] != null && pos[coorX-m][coorY+m] != this)
					{
						a.add(pos[coorX-m][coorY+m]);
					}
					if(withinArea(coorX-m,coorY-m) && pos[coorX-m][coorY-m] != null && pos[coorX-m][coorY-m] != this)
					{
						a.add(pos[coorX-m][coorY-m]);
					}
					if(separationDone(a))
						return;
				}
			}
	}

	/**
	 * Math.random() is in [0,1), so the index spans 0..size-1; with three candidates, 0.7 gives
	 * index 2.
	 */
	public boolean separationDone(Vector<Animal> as)
	{
		if (as.size() == 0)
			return false;
		else
		{
			separate(as.get((int) (Math.random() * (as.size()))));
			return true;
		}
	}

	/**
	 * The double is tested before any cast, so -0.5 is rejected though (int)-0.5 is 0.
	 */
	public boolean withinArea(double x2, double y2)
	{
		return x2 >= 0 && x2 < pos.length && y2 >= 0 && y2 < pos[0].length;
	}
	
	/**
	 * Clears the cell whatever it holds; roam instead checks the occupant first.
	 */
	public void removePos()
	{
		if(sim.withinPastureBounds((int) x, (int) y))
			pos[(int)x][(int)y] = null;
	}
	
	public final void notifyNewField(AnimalContainer newField)
	{
		if(newField.holds(this))
			bounds = newField;
	}
	
	public abstract void drawHunger(Graphics g);
	
	public abstract void drawThirst(Graphics g);
	
	/**
	 * Uses the caller's colour: a body of diameter ANIMAL_SIZE, and a head of half that, centred
	 * ANIMAL_SIZE/2 along direction on the body's rim.
	 */
	public void draw(Graphics g)
	{
		sim.fillScaledOval(g, x-sim.ANIMAL_SIZE/2.0, y-sim.ANIMAL_SIZE/2.0, sim.ANIMAL_SIZE, sim.ANIMAL_SIZE);
		Point2D.Double p = direction.project(x, y, sim.ANIMAL_SIZE/2.0);
		sim.fillScaledOval(g, p.x-sim.ANIMAL_SIZE/4.0, p.y-sim.ANIMAL_SIZE/4.0, sim.ANIMAL_SIZE/2.0, sim.ANIMAL_SIZE/2.0);
	}
	
	/**
	 * The small circle keeps the current colour; the X shows the cause: black if energy and
	 * hydration are both at or below zero, red for energy, blue for hydration, green otherwise.
	 */
	public void drawDead(Graphics g)
	{
		sim.fillScaledOval(g, x-sim.ANIMAL_SIZE/4.0, y-sim.ANIMAL_SIZE/4.0, sim.ANIMAL_SIZE/2.0, sim.ANIMAL_SIZE/2.0);
		if(hydration<=0 && energy<=0)
			g.setColor(Color.BLACK);
		else if(energy<=0)
			g.setColor(Color.RED);
		else if(hydration<=0)
			g.setColor(Color.BLUE);
		else
			g.setColor(Color.GREEN);
		sim.drawScaledLine(g, x-sim.ANIMAL_SIZE/2.0, y-sim.ANIMAL_SIZE/2.0, x+sim.ANIMAL_SIZE/2.0, y+sim.ANIMAL_SIZE/2.0);
		sim.drawScaledLine(g, x-sim.ANIMAL_SIZE/2.0, y+sim.ANIMAL_SIZE/2.0, x+sim.ANIMAL_SIZE/2.0, y-sim.ANIMAL_SIZE/2.0);
	}
	
	/**
	 * Skips preventStray's checks and leaves pos at the old cell.
	 */
	public void place(Point2D.Double p)
	{
		x = p.x;
		y = p.y;
		bounds = geom.findContainingField(this);
	}
	
	/**
	 * A zero vector, when both animals coincide, is replaced by fresh default vectors until one is
	 * non-zero. The quarter-size step goes through preventStray and may be refused, yet direction
	 * still changes; roam updates the grid.
	 */
	public final void separate(Animal a)
	{
		Vector2D v = new Vector2D(a.x,a.y,x,y);
		while(v.isZeroVector())
			v = new Vector2D();
		Point2D.Double p = v.project(x, y, sim.ANIMAL_SIZE/4.0);
		direction = v;
		preventStray(p);
	}
	
	/**
	 * readObject must read these values in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeDouble(x);
		out.writeDouble(y);
		out.writeBoolean(sex);
		out.writeBoolean(alive);
		out.writeInt(age);
		out.writeFloat(energy);
		out.writeFloat(hydration);
		out.writeInt(minutesPassed);
		out.writeObject(direction);
	}

	/**
	 * Transient links stay null until initialise runs.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		x = in.readDouble();
		y = in.readDouble();
		sex = in.readBoolean();
		alive = in.readBoolean();
		age = in.readInt();
		energy = in.readFloat();
		hydration = in.readFloat();
		minutesPassed = in.readInt();
		direction = (Vector2D)in.readObject();
	}
}
