package sim.pasture;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.Serializable;

import sim.Simulation;

import utils.Vector2D;
import utils.XLine2D;

public class FieldWater extends Polygon 
											implements FieldItem, 
															Serializable {

	private static final Color WATER_COLOR = new Color(0, 127, 255);
	private transient Simulation sim;
	public transient Point2D.Double centre;
	
	public FieldWater(Polygon polygon, Simulation s) {
		// The arrays are shared with the given polygon, not copied, so later edits to its vertex
		// arrays show up here.
		this.npoints = polygon.npoints;
		this.xpoints = polygon.xpoints;
		this.ypoints = polygon.ypoints;
		Rectangle bounds = polygon.getBounds();
		this.centre = new Point2D.Double(bounds.x+bounds.width/2.0, 
																bounds.y+bounds.height/2.0);
		// The bounds centre can lie outside a concave shape, so a point inside is searched for.
		if (!contains(centre)) {
			centre = centreScan(centre, bounds.width, bounds.height);
		}
		sim = s;
	}
	
	public void initialise(Simulation s) {
		sim = s;	
		// centre is transient; here it is rebuilt with the same inside scan the constructor does.
		Rectangle bounds = getBounds();
		this.centre = new Point2D.Double(bounds.x+bounds.width/2.0, 
																bounds.y+bounds.height/2.0);
		if (!contains(centre)) {
			centre = centreScan(centre, bounds.width, bounds.height);
		}
	}
	
	/**
	 * Scan around `start' from the centre outwards
	 * to find somewhere inside the shape. Falls back
	 * to the first vertex if nothing is found.
	 */
	public Point2D.Double centreScan(Point2D.Double start, int width, int height) {
		// The start is rounded to the nearest integer point. The radius is half the smaller side,
		// so a shape under 2 units wide or high skips the scan.
		int sx = (int)(start.x+0.5), sy = (int)(start.y+0.5);
		//radius of the scan
		int r = (width < height) ? width/2 : height/2;
		for (int a = 1; a <= r; a++) {
			if (contains(sx+a,sy))
				return new Point2D.Double(sx+a,sy);
			if (contains(sx-a,sy))
				return new Point2D.Double(sx-a,sy);
			if (contains(sx,sy+a))
				return new Point2D.Double(sx,sy+a);
			if (contains(sx,sy-a))
				return new Point2D.Double(sx,sy-a);
			// These are off-axis offsets in each ring. a/2 is already integer division, so ring 4
			// tries b = 1, ring 6 tries b = 1 and 2, and rings below 4 try none.
			for (int b = 1; b < (int)Math.floor(a/2); b++) {
				if (contains(sx+b,sy+a))
					return new Point2D.Double(sx+b,sy+a);
				if (contains(sx+b,sy-a))
					return new Point2D.Double(sx+b,sy-a);
				if (contains(sx-b,sy+a))
					return new Point2D.Double(sx-b,sy+a);
				if (contains(sx-b,sy-a))
					return new Point2D.Double(sx-b,sy-a);
				if (contains(sx+a,sy+b))
					return new Point2D.Double(sx+a,sy+b);
				if (contains(sx+a,sy-b))
					return new Point2D.Double(sx+a,sy-b);
				if (contains(sx-a,sy+b))
					return new Point2D.Double(sx-a,sy+b);
				if (contains(sx-a,sy-b))
					return new Point2D.Double(sx-a,sy-b);
			}
			if (contains(sx+a,sy+a))
				return new Point2D.Double(sx+a,sy+a);
			if (contains(sx+a,sy-a))
				return new Point2D.Double(sx+a,sy-a);
			if (contains(sx-a,sy+a))
				return new Point2D.Double(sx-a,sy+a);
			if (contains(sx-a,sy-a))
				return new Point2D.Double(sx-a,sy-a);
		}
		// contains(int,int) rejects vertices, so this fallback is a point the scan itself would
		// not accept.
		return new Point2D.Double(xpoints[0],ypoints[0]);
	}
	
	public void reInitialise(Simulation s) {
		sim = s;
	}
	
	public void draw(Graphics graphics) {
		graphics.setColor(WATER_COLOR);		
		sim.fillScaledPolygon(graphics, xpoints, ypoints, npoints);
	}
	
	public void drawActive(Graphics graphics) {
		graphics.setColor(Color.WHITE);
		drawShape(graphics);
	}
	
	public void drawShape(Graphics graphics) {
		int i1;
		for(int i = 0; i < npoints; i++) {
			// Vertex 0 pairs with the last vertex so the outline is closed.
			if (i == 0)
				i1 = npoints-1;
			else
				i1 = i-1;
			sim.drawScaledLine(graphics, xpoints[i1], 
											ypoints[i1], 
											xpoints[i], ypoints[i]);
		}
		
	}
	
	public boolean overlapPoints(Polygon p) {
		for (int i = 0; i < p.npoints; i++)
			if (this.contains(p.xpoints[i], p.ypoints[i]))
				return true;
		return false;
	}

	public boolean potentialOverlap(Polygon p) {
		// True if any vertex of p is inside this shape or an edge of each crosses. This shape's
		// closing edge is tested; p is the outline still being drawn, so its closing edge is not.
		if (overlapPoints(p))
			return true;
		for (int x = 0; x < npoints; x++) 
			for (int i = 0; i < p.npoints-1; i++) 
				if (XLine2D.linesIntersect(xpoints[x],ypoints[x],
												xpoints[(x+1)%npoints],ypoints[(x+1)%npoints],
												p.xpoints[i],p.ypoints[i],
												p.xpoints[i+1],p.ypoints[i+1])) {
						return true;
						}
		return false;					
	}

	public boolean overlap(Polygon p) {
		// Every edge of both outlines, closing edges included.
		for (int x = 0; x < npoints; x++)
			for (int i = 0; i < p.npoints; i++) 
				if (XLine2D.linesIntersect(xpoints[x],ypoints[x],
												xpoints[(x+1)%npoints],ypoints[(x+1)%npoints],
												p.xpoints[i],p.ypoints[i],
												p.xpoints[(i+1)%p.npoints],p.ypoints[(i+1)%p.npoints])) {
						return true;
						}
		return false;
	}
	
	public Point getCloseVertex(Point2D.Double point) {		
		Point close = null;
		// Only vertices strictly closer than SNAP_RADIUS count; null means there is nothing to
		// snap to.
		double minDist = sim.SNAP_RADIUS;
		for (int i = 0; i < npoints; i++) {
			double d = Point.distance(xpoints[i], ypoints[i], point.x, point.y);
			if (d < minDist) {
				minDist = d;
				close = new Point(xpoints[i], ypoints[i]);
			}
		}
		return close;
	}
	
	/**
	 * @param p where to store the closest vertex
	 * @return the distance of the closest vertex
	 * 			in this path to the point x,y
	 */
	public double getClosestVertex(int x, int y, Point p) {
		Point close = null;
		double minDist = Double.MAX_VALUE;
		for (int i = 0; i < npoints; i++) {
			double d = Point.distance(xpoints[i], ypoints[i], x, y);
			if (d < minDist) {
				minDist = d;
				close = new Point(xpoints[i], ypoints[i]);
			}
		}
		// With no vertices p is left alone and Double.MAX_VALUE comes back.
		if (close != null) {
			p.x = close.x;
			p.y = close.y;
		}
		return minDist;		
	}
	
	/**
	 * Calculates closest line to x,y and returns in p1,p2
	 * the points of said closest line segment, ordered by
	 * which side of the segment x,y lies on.
	 * @return the distance of the closest line in this 
	 * 				boundary to the point x,y
	 */
	public double getClosestEdge(int x, int y, Point p1, Point p2) {
		double minDist = Double.MAX_VALUE;
		int i = 0, i2;
		for (; i < npoints; i++) {
			if (i == 0)
				i2 = npoints-1;
			else
				i2 = i-1;
			// ptLineDist measures to the infinite line through the edge, so a short edge whose
			// extension passes near x,y can win.
			double d = Line2D.ptLineDist(xpoints[i2], ypoints[i2], 
								xpoints[i], ypoints[i], x, y);
			if (d < minDist) {
				minDist = d;
				// For the nearest edge, p1 and p2 are ordered by which side of it x,y lies on; on
				// ties the earlier edge is kept.
				if (Line2D.relativeCCW(xpoints[i2],ypoints[i2],
										xpoints[i],ypoints[i],x,y) < 0) {
					p1.x = xpoints[i2];
					p1.y = ypoints[i2];
					p2.x = xpoints[i];
					p2.y = ypoints[i];
				} else {
					p1.x = xpoints[i];
					p1.y = ypoints[i];
					p2.x = xpoints[i2];
					p2.y = ypoints[i2];				
				}
			}
		}
		return minDist;
	}
	
	
	/**
	 * Calculates closest line to x,y whose endpoints are not both
	 * reachable from x,y without crossing f, and returns in p1,p2
	 * the points of said closest line segment, ordered by
	 * which side of the segment x,y lies on.
	 * @return the distance of that closest line to the point x,y
	 */
	public double getClosestEdge(int x, int y, Point p1, Point p2, FieldBounds f) {
		double minDist = Double.MAX_VALUE;
		int i = 0, i2;
		for (; i < npoints; i++) {
			if (i == 0)
				i2 = npoints-1;
			else
				i2 = i-1;
			// An edge is skipped only when f.intersects holds for both its endpoints. If every
			// edge is skipped, p1 and p2 stay as given and MAX_VALUE is returned.
			if (!f.intersects(x, y, xpoints[i2], ypoints[i2]) ||
					!f.intersects(x, y, xpoints[i], ypoints[i])) {
				double d = Line2D.ptLineDist(xpoints[i2], ypoints[i2], 
									xpoints[i], ypoints[i], x, y);
				if (d < minDist) {
					minDist = d;
					if (Line2D.relativeCCW(xpoints[i2],ypoints[i2],
											xpoints[i],ypoints[i],x,y) < 0) {
						p1.x = xpoints[i2];
						p1.y = ypoints[i2];
						p2.x = xpoints[i];
						p2.y = ypoints[i];
					} else {
						p1.x = xpoints[i];
						p1.y = ypoints[i];
						p2.x = xpoints[i2];
						p2.y = ypoints[i2];				
					}
				}
			}
		}
		return minDist;
	}
	
	/** 
	 * @return true if point projected 1.5 along v is within this shape's bounds. */
	public boolean contains(Point2D.Double point, Vector2D v) {
		// This tests a point 1.5 units along v from point.
		return contains(v.project(point, 1.5));
	}
	
	/**
	 * @return true if the coordinate, coords is within the bounds
	 * of this shape.
	 */
	public boolean contains(Point2D.Double coords) {return contains(coords.x,coords.y);}
	public boolean contains(int x, int y) {
		// A vertex counts as outside; every other point is left to Polygon.contains.
		for (int i = 0; i < npoints; i++)
			if (x == xpoints[i]
			&& y == ypoints[i])
				return false;
		return super.contains(x,y);
	}
}
