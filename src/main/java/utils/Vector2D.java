/*
 * Two-component double vector whose arithmetic methods return new instances and leave the receiver
 * unchanged; x and y are public fields.
 */
package utils;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Random;

public class Vector2D implements Cloneable, Serializable
{
	public static final Vector2D i = new Vector2D(1, 0);
	public static final Vector2D j = new Vector2D(0, 1);
	
	public static Random rand = new Random();
	
	public double x, y;
	
	/**
	 * Components are random in [-0.5, 0.5), not zero; PathFinderMap returns this for cells that
	 * have no direction.
	 */
	public Vector2D()
	{
		x = Math.random() - 0.5;
		y = Math.random() - 0.5;
	}
	
	public Object clone()
	{
		return new Vector2D(x, y);
	}
	
	public Vector2D(double theX, double theY)
	{
		x = theX;
		y = theY;
	}
	
	public Vector2D(Point2D.Double p1, Point2D.Double p2)
	{
		this(p1.x, p1.y, p2.x, p2.y);
	}
	
	/**
	 * Vector from p to q: (1, 2) to (4, 6) gives (3, 4), with magnitude 5.
	 */
	public Vector2D(double pX, double pY, double qX, double qY)
	{
		x = qX - pX;
		y = qY - pY;
	}
	
	/**
	 * Compares doubles exactly, with no tolerance.
	 */
	public boolean equals(Vector2D v)
	{
		return x == v.x && y == v.y;
	}
	
	public boolean isZeroVector()
	{
		return x == 0 && y == 0;
	}
	
	public Vector2D add(Vector2D v)
	{
		return new Vector2D(x + v.x, y + v.y);
	}
	
	// Not symmetric (p sub q != q sub p)
	public Vector2D sub(Vector2D v)
	{
		return new Vector2D(x - v.x, y - v.y);
	}
	
	public Vector2D scale(int s)
	{
		return new Vector2D(x * s, y * s);
	}
	
	public Vector2D negate()
	{
		return new Vector2D(-x, -y);
	}
	
	/**
	 * (1, 0) becomes (0, -1), a quarter turn clockwise in standard axes.
	 */
	public Vector2D perp()
	{
		return new Vector2D(y, -x);
	}
	
	public double mag()
	{
		return Math.sqrt(x*x + y*y);
	}
	
	/**
	 * z component of the 3D cross product; its sign tells which side of p the vector q lies on.
	 */
	public static double cross(Vector2D p, Vector2D q)
	{
		return (p.x * q.y) - (p.y * q.x);
	}
	
	public static double dot(Vector2D p, Vector2D q)
	{
		return (p.x * q.x) + (p.y * q.y);
	}
	
	// Moves a point along this vector's direction by the given distance
	public Point2D.Double project(double x1, double y1, double scalar)
	{
		return project(new Point2D.Double(x1, y1), scalar);
	}
	
	/**
	 * Moves along the unit direction: (3, 4) with scalar 10 adds (6, 8). A zero vector returns a
	 * copy of p1.
	 */
	public Point2D.Double project(Point2D.Double p1, double scalar)
	{
		double mag = Math.sqrt(x*x + y*y);
		
		if(mag == 0) return new Point2D.Double(p1.x, p1.y);
		
		return new Point2D.Double(
				p1.x + (x * scalar / mag),
				p1.y + (y * scalar / mag)
				);
	}
	
	/**
	 * Turns counterclockwise in standard axes: (1, 0) by π/2 gives about (0, 1).
	 */
	public Vector2D rotate(double radians)
	{
		return new Vector2D(x * Math.cos(radians) - y * Math.sin(radians), x * Math.sin(radians) + y * Math.cos(radians));
	}
	
	public String toString()
	{
		return new StringBuffer().append("Vector2D[").append(x).append(",").append(y).append("]").toString();
	}
}
