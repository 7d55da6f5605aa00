/*
 * Holds the simulation's water polygons and field list and answers geometric questions about the
 * water: overlap with a polygon, containment of a point, and snapping to a nearby water vertex. It
 * also finds the closest water centre reachable by a straight line that does not cross field
 * boundaries. findClosestWater chooses between the two findClosestPoint searches by the container
 * that holds the point, and every query walks the water list in order.
 */
package utils;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import sim.Simulation;
import sim.State;
import sim.pasture.AnimalContainer;
import sim.pasture.FieldBounds;
import sim.pasture.FieldWater;

public class WaterGeometry implements Serializable
{
	public LinkedList water;
	public LinkedList fields;
	public Simulation sim;
	
	public WaterGeometry(LinkedList w, LinkedList f, Simulation s)
	{
		water = w;
		fields = f;
		sim = s;
	}
	
	/**
	 * Each overlap test returns true at the first water polygon that reports overlap, and false
	 * for a null polygon or an empty list.
	 */
	public boolean overlapPointsFields(Polygon poly)
	{
		if(poly == null) return false;
		
		for(Iterator i = water.iterator(); i.hasNext(); )
			if(((FieldWater)i.next()).overlapPoints(poly)) return true;
		
		return false;
	}
	
	public boolean potentialOverlapFields(Polygon poly)
	{
		if(poly == null) return false;
		
		for(Iterator i = water.iterator(); i.hasNext(); )
			if(((FieldWater)i.next()).potentialOverlap(poly)) return true;

		return false;
	}
	
	public boolean overlapFields(Polygon poly)
	{
		if(poly == null) return false;
		
		for(Iterator i = water.iterator(); i.hasNext(); )
			if(((FieldWater)i.next()).overlap(poly)) return true;
		
		return false;
	}
	
	/**
	 * For a point in the State, a line counts as blocked if it crosses any field; for a point in a
	 * field, only that field's bounds can block it.
	 */
	public Point2D.Double findClosestWater(Point2D.Double point)
	{
		// Picks the search depending on whether the point lies in the state or in a field
		AnimalContainer containingField = sim.getFieldGeometry().findContainingField(point);
		
		if(containingField instanceof State)
			return findClosestPoint(point);
		else
			return findClosestPoint(point, (FieldBounds)containingField);
	}
	
	/**
	 * Both ends are rounded by adding 0.5 and truncating, so 3.5 becomes 4. Returns null when the
	 * list is empty or every line is blocked.
	 */
	public Point2D.Double findClosestPoint(Point2D.Double point)
	{
		Point2D.Double closestPoint = null;
		double closest = Double.MAX_VALUE;
		int closestSource = -1;
		double w;
		Point2D.Double waterPoint;
		FieldGeometry fieldGeometry = sim.getFieldGeometry();
		int c = 0;
		
		for(Iterator i = water.iterator(); i.hasNext(); c++)
		{
			waterPoint = ((FieldWater)i.next()).centre;
			w = waterPoint.distance(point);
			
			if(w < closest &&
					!fieldGeometry.intersectsFields(
													new Point((int)(point.x + 0.5), (int)(point.y + 0.5)),
													new Point((int)(waterPoint.x + 0.5), (int)(waterPoint.y + 0.5))
													))
			{
				closest = w;
				closestPoint = waterPoint;
				closestSource = c;
			}
		}
		
		return closestPoint;
	}
	
	/**
	 * Same search as above, except that only the given field's boundary can block a line.
	 */
	public Point2D.Double findClosestPoint(Point2D.Double point, FieldBounds field)
	{
		Point2D.Double closestPoint = null;
		double closest = Double.MAX_VALUE;
		int closestSource = -1;
		double w;
		Point2D.Double waterPoint;
		int c = 0;
		
		for (Iterator i = water.iterator(); i.hasNext(); c++)
		{
			waterPoint = ((FieldWater)i.next()).centre;
			w = waterPoint.distance(point);
			
			if(w < closest
				&& !field.intersects(new Point((int)(point.x + 0.5), (int)(point.y + 0.5)),
									 new Point((int)(waterPoint.x + 0.5), (int)(waterPoint.y + 0.5))))
			{
				closest = w;
				closestPoint = waterPoint;
				closestSource = c;
			}
		}

		return closestPoint;
	}
	
	/**
	 * Snaps to the nearest water vertex closer than SNAP_RADIUS, measured from the given point.
	 * If none is that close, returns the rounded point itself.
	 */
	public Point findFieldVertex(Point2D.Double point)
	{
		Point closestPoint = new Point((int)(point.x + 0.5), (int)(point.y + 0.5));
		Point sp = null;
		double distance;
		// Because the search starts at SNAP_RADIUS, a vertex exactly at that distance does not
		// snap.
		double closest = sim.SNAP_RADIUS;

		for(Iterator i = water.iterator(); i.hasNext(); )
		{
			sp = ((FieldWater)i.next()).getCloseVertex(point);
			if(sp != null)
			{
				distance = Point2D.distance(point.x, point.y, sp.x, sp.y);
				if(distance < closest)
				{
					closest = distance;
					closestPoint = sp;
				}
			}
		}
		
		return closestPoint;
	}
	
	public FieldWater findContainingFieldDraw(Point2D.Double point)
	{
		for(Iterator i = water.iterator(); i.hasNext(); )
		{
			FieldWater w = (FieldWater)i.next();
			if(w.contains(point))
				return w;
		}
		
		return null;
	}
	
	/**
	 * Returns true at the first water polygon that contains point.
	 */
	public boolean inWater(Point2D.Double point)
	{
		for(Iterator i = water.iterator(); i.hasNext(); )
			if(((FieldWater)i.next()).contains(point)) return true;
		
		return false;
	}
	
	/**
	 * The inequalities are strict, so a point on the box edge returns false, and a horizontal or
	 * vertical line, whose box has zero height or width, never contains a point.
	 */
	public boolean insideLine(Point2D.Double p, double tx, double ty, double rx, double ry)
	{
		// See if the point falls strictly inside the line's bounding box
		if((p.x > tx && p.x < rx || p.x > rx && p.x < tx)
			&& (p.y > ty && p.y < ry || p.y > ry && p.y < ty))
			return true;
		else
			return false;
	}
}
