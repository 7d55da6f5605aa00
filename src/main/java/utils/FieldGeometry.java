package utils;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import sim.Simulation;
import sim.pasture.AnimalContainer;
import sim.pasture.FieldBounds;

public class FieldGeometry implements Serializable {
  public LinkedList fields;
  public Simulation sim;
  
  public FieldGeometry(LinkedList fields, Simulation sim) {
    this.fields = fields;
    this.sim = sim;
  }
  
  public boolean overlapPointsFields(Polygon r) {
    // Returns true if the points of r overlap with any of the FieldBounds in fields.
	
    if (r == null)
      return false;
    Iterator iter = fields.iterator();
    Object obj = null;
    while (iter.hasNext()) {
      obj = iter.next();
      if (((FieldBounds)obj).overlapPoints(r)) {	
        return true;
      }
    }
    return false;
  }
  
  public boolean potentialOverlapFields(Polygon r) {
    // Returns true if r potentially overlaps with any of the FieldBounds in fields.
    
	if (r == null)
      return false;
    Iterator iter = fields.iterator();
    Object obj = null;
    while (iter.hasNext()) {
      obj = iter.next();
      if (((FieldBounds)obj).potentialOverlap(r)) {
        return true;
      }
    }
    return false;
  }
  
  public boolean overlapFields(Polygon r) {
    // Returns true if r overlaps with any of the FieldBounds in fields.
	
    if (r == null)
      return false;
    Iterator iter = fields.iterator();
    Object obj = null;
    while (iter.hasNext()) {
      obj = iter.next();
      if (((FieldBounds)obj).overlap(r)) {
        return true;
      }
    }
    return false;
  }
  
  public Point findFieldVertex(Point2D.Double p) {
    // Returns the closest vertex in all of the fields to a specified point p.
	
    Point point = new Point((int)p.x, (int)p.y);
    double curDist;
    double bestDist = sim.SNAP_RADIUS;
    Point pointTemp = null;
    Iterator iter = fields.iterator();
    Object field = null;
    while (iter.hasNext()) {
      field = iter.next();
      pointTemp = ((FieldBounds)field).getCloseVertex(p);
      if (pointTemp != null) {
        curDist = Point2D.distance(pointTemp.x, pointTemp.y, p.x, p.y);
        if (curDist < bestDist) {
          point = pointTemp;
          bestDist = curDist;
        }
      }
    }   
    return point;
  }
  
  public AnimalContainer findContainingField(Point2D.Double p) {
    // Given a point, returns the FieldBounds in fields that the point is in.
	
    Iterator iter = fields.iterator();
    Object field = null;
    while (iter.hasNext()) {
      field = iter.next();
      if (((FieldBounds)field).holds(p)) {
        return (FieldBounds)field;
      }
    }   
    return sim.state;  
  }
  
  public FieldBounds findContainingFieldDraw(Point2D.Double p) {
    // Given a point, returns the FieldBounds in fields that contains the point.
	
    Iterator iter = fields.iterator();
    Object field = null;
    while (iter.hasNext()) {
      field = iter.next();
      if (((FieldBounds)field).contains(p)) {
        return (FieldBounds)field;
      }
    }
    return null;
  }
  
  
  public AnimalContainer findContainingField(Point r, int maxsize) {
    // Given a rectangle, returns the FieldBounds in fields that the rectangle is contained in.
	
    Iterator iter = fields.iterator();
    Object field = null;
    boolean botherCheck = false;
    while (iter.hasNext()) {
      field = iter.next();
      if (((FieldBounds)field).contains(r.x, r.y, maxsize, maxsize)) {
        return (FieldBounds)field;
      }
      else {
        if (((FieldBounds)field).contains(r.x, r.y) || ((FieldBounds)field).contains(r.x+maxsize, r.y) || ((FieldBounds)field).contains(r.x, r.y+maxsize) || ((FieldBounds)field).contains(r.x+maxsize, r.y+maxsize)) {
          botherCheck = true;
        }
      }
    }   
    if (!botherCheck)
      return sim.state;
    else
      return null;  
  }  
  
  public boolean hasContainingField(Point2D.Double p) {
    // Given a point, returns true if point is in one of the fields.
	
    Iterator iter = fields.iterator();
    Object field = null;
    while (iter.hasNext()) {
      field = iter.next();
      if (((FieldBounds)field).holds(p)) {
        return true;
      }
    }   
    return false;  
  }
  
  public boolean hasContainingField(Point2D.Double r, int maxsize) {
    // Given a rectangle, returns whether or not any corner of this rectangle is contained in any of the fields.
	
    Iterator iter = fields.iterator();
    Object field = null;
    while (iter.hasNext()) {
      field = iter.next();
      if (((FieldBounds)field).contains(r.x, r.y) || ((FieldBounds)field).contains(r.x+maxsize, r.y) || ((FieldBounds)field).contains(r.x, r.y+maxsize) || ((FieldBounds)field).contains(r.x+maxsize, r.y+maxsize)) {
        return true;
      }
    } 
    return false;  
  }
  
  public boolean intersectsFields(Point r1, Point r2) {
    // Returns true if a line segment intersects any of the fence edges in fields.
	
    Iterator iter = fields.iterator();
    Object field = null;
    while (iter.hasNext()) {
      field = iter.next();
      if (((FieldBounds)field).intersects(r1, r2)) {
        return true;
      }
    }
    return false;
  }
}
