/*
 * Finds gates on a pasture. It can propose a new gate on the fence nearest a point across all
 * fields, or find the nearest existing gate. It also tests a gate against every existing gate for
 * overlap. The field and gate lists are held by reference and read again on each call.
 */
package utils;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;

import sim.Simulation;
import sim.pasture.FieldBounds;
import sim.pasture.FieldGate;

public class GateGeometry {
  public LinkedList fields;
  public LinkedList gates;
  public Simulation sim;
  
  public GateGeometry(LinkedList fields, LinkedList gates, Simulation sim) {
    this.fields = fields;
    this.gates = gates;
    this.sim = sim;
  }

  public FieldGate findClosestGate(Point2D.Double p) {
    // Returns a gate on the fence closest to position p in all of the fields.
	
    double curDist;
    double bestDist = Double.MAX_VALUE;
    Point tempStart = null;
    Point tempEnd = null;
    Point bestStart = null;
    Point bestEnd = null;
    Iterator iter = fields.iterator();
    Object field = null;
    boolean gotone = false;
    while (iter.hasNext()) {
      tempStart = new Point(0, 0);
      tempEnd = new Point(0, 0);
      field = iter.next();
      // getClosestFence fills tempStart and tempEnd with the end points of that field's nearest
      // fence and returns its distance. New Points are made on every pass so that bestStart and
      // bestEnd are not overwritten.
      curDist = ((FieldBounds)field).getClosestFence(p.x, p.y, tempStart, tempEnd);
      if (curDist < bestDist) {
        gotone = true;
        bestDist = curDist;
        bestStart = tempStart;
        bestEnd = tempEnd;
      }
    }  
    // With no fields, or with no distance below MAX_VALUE, no fence was found.
    if (!gotone)
      return null;
    Vector2D segment = new Vector2D(bestStart.x, bestStart.y, bestEnd.x, bestEnd.y);
    Vector2D perp = segment.perp();
    // The gate is placed at p, projected along the nearest fence's perpendicular by bestDist. It
    // is returned only if insideLine confirms it falls between the fence's end points.
    FieldGate testGate = new FieldGate(perp.project(p, bestDist), segment, sim);
    if (testGate.insideLine(bestStart.x, bestStart.y, bestEnd.x, bestEnd.y)) {
      return testGate;
    }
    else
      return null;
    
  }
  
  public FieldGate findExistingGate(Point2D.Double p) {
    // Returns the existing gate closest to position p.
	
    double curDist;
    double bestDist = Double.MAX_VALUE;
    FieldGate bestGate = null;
    Iterator iter = gates.iterator();
    Object gate = null;
    boolean gotone = false;
    while (iter.hasNext()) {
      gate = iter.next();
      curDist = ((FieldGate)gate).distance(p.x, p.y);
      // The comparison is strict, so on a tie the gate earlier in the list is kept.
      if (curDist < bestDist) {
        gotone = true;
        bestDist = curDist;
        bestGate = (FieldGate)gate;
      }
    }  
    if (!gotone)
      return null;
    else
      return bestGate;
  }
  
  public boolean doesGateOverlap(FieldGate g1) {
    FieldGate g2;
    Iterator iter = gates.iterator();
    while (iter.hasNext()) {
      g2 = (FieldGate)iter.next();
      // Returns on the first overlapping gate, so the rest of the list is not checked.
      if (g1.overlap(g2)) {
        return true;
	  }
    }
    return false;
  }
}
