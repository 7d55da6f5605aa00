/*
 * Lets the user draw a new field polygon vertex by vertex, with each click snapped to the point
 * that geom.findFieldVertex returns. Accepted vertices go into polyPoints, except the newest,
 * which is held in lastPoint. A white line follows the mouse from lastPoint to the snapped
 * proximity point. A single click adds a vertex only if the resulting shape does not overlap
 * existing fields, does not cross itself and repeats no vertex. A double click closes the polygon
 * into a FieldBounds, adds it to the simulation, clears the state and returns to pasture mode.
 */
package gui.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;

import sim.Simulation;
import sim.pasture.FieldBounds;

import utils.FieldGeometry;
import utils.XLine2D;

public class FieldAddActionPanel extends ActionPanel {
  /**
   * Committed vertices in order, not including the newest one, lastPoint.
   */
  private LinkedList polyPoints = new LinkedList();
  /**
   * Newest accepted vertex; null until the first click is accepted and again after a field is
   * finished.
   */
  private Point lastPoint;
  private FieldGeometry geom;
  /**
   * Snapped vertex under the mouse, updated on every move.
   */
  private int proxLineX, proxLineY;
  private boolean draw;
  
  public FieldAddActionPanel(Simulation sim) {
    super(sim);
    geom = sim.getFieldGeometry();
    draw = true;
  }
  
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    sim.drawPasture(g); 
    if(polyPoints.size() > 0) drawPolySoFar(g);
    g.setColor(Color.WHITE);
    // Draws the rubber-band line from the newest vertex to the point under the mouse.
    if(lastPoint != null) sim.drawScaledLine(g, lastPoint.x, lastPoint.y, proxLineX, proxLineY);
  }
  
  /**
   * Draws edges between consecutive committed vertices, then closes onto lastPoint. For example,
   * polyPoints [A, B] with lastPoint C draws A-B and B-C. It relies on lastPoint being set, which
   * holds whenever polyPoints is non-empty.
   */
  public void drawPolySoFar(Graphics g) {
    Point last = new Point(0,0);
    boolean setLast = true;
    g.setColor(Color.WHITE);
    for(Iterator i = polyPoints.iterator(); i.hasNext(); ) {
      if(setLast) {
        last = (Point) i.next();
        setLast = false;
        continue;
      }
      Point cur = (Point) i.next();
      int lastX = last.x;
      int lastY = last.y;
      sim.drawScaledLine(g, lastX, lastY, cur.x, cur.y);
      last = cur;
    }
    sim.drawScaledLine(g, last.x, last.y, lastPoint.x, lastPoint.y);
  }
  
  /**
   * Builds the polygon from the committed vertices followed by lastPoint.
   */
  public Polygon currentPoly() {
    Polygon poly = new Polygon();
    for(Iterator i = polyPoints.iterator(); i.hasNext(); ) {
      Point p = (Point) i.next();
      poly.addPoint(p.x, p.y);
    }
     
    if(lastPoint != null) {
      poly.addPoint(lastPoint.x, lastPoint.y);
    }
    return poly;
  }
  
  /**
   * Returns the polygon as it would be with the candidate vertex appended, so it can be tested
   * before the click is accepted.
   */
  public Polygon currentPoly(int proxLineX, int proxLineY) {
    Polygon poly = currentPoly();
    poly.addPoint(proxLineX, proxLineY);
    return poly;
  }
  
  /**
   * Compare edge associated with currrent ProximityLine (lastPoint - to -> (proxLineX, proxLineY))
   * to other edges of polygon under construction to determine if there is an intersection 
   * 
   * Will still allow it if currentPoly only has lastPoint as a tail (no base to make an intersection)
   * 
   * @param proxLineX
   * @param proxLineY
   * @return
   */
  public boolean selfOverlap(int proxLineX, int proxLineY) {
    // With fewer than two committed vertices there are too few edges to cross, so any candidate is
    // allowed.
    if(polyPoints.size() < 2) return false;
    
    Polygon temp = new Polygon();
    
    for(Iterator i = polyPoints.iterator(); i.hasNext(); ) {
      Point p = (Point) i.next();
      temp.addPoint(p.x, p.y);
    }
     
    if(lastPoint != null) {
      temp.addPoint(lastPoint.x, lastPoint.y);
    }
    
    // Each consecutive edge, including the one ending at lastPoint, is tested against the
    // candidate edge from lastPoint. For example, committed [A, B] with lastPoint C tests A-B and
    // B-C against C-P.
    for(int j = 0; j < temp.npoints-1; j++) {
      if(XLine2D.linesIntersect(temp.xpoints[j], temp.ypoints[j], temp.xpoints[j+1], temp.ypoints[j+1], 
          lastPoint.x, lastPoint.y, proxLineX, proxLineY) )  {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Rejects a candidate that equals any committed vertex or lastPoint, using Point equality on
   * both coordinates.
   */
  public boolean duplicatePoint(int proxX, int proxY) {
    Point p = new Point(proxX, proxY);
    
    for(Iterator i = polyPoints.iterator(); i.hasNext(); ) {
      Point curP = (Point) i.next();
      if(curP.equals(p)) return true;
    }
     
    if(lastPoint != null && lastPoint.equals(p)) {
      return true;
    }
    
    return false;
  }
  
  public void mouseSingleClicked(MouseEvent e) {
    Point2D.Double mouse = sim.scaledMousePos(e.getX(), e.getY());
    // Snaps the scaled click position to the vertex that geom returns, so the stored vertices are
    // snapped points rather than raw mouse positions.
    Point vertex = geom.findFieldVertex(mouse);
    
    // Make sure the polygon doesn't overlap others
    if(!geom.potentialOverlapFields(currentPoly(vertex.x, vertex.y))
        && !selfOverlap(vertex.x, vertex.y) && !duplicatePoint(vertex.x, vertex.y)) {
      // On acceptance, the previous newest vertex is committed and the candidate becomes
      // lastPoint.
      if(lastPoint != null) polyPoints.add(lastPoint);
      lastPoint = vertex;
      this.repaint();
    }
  }
  
  public void mouseDoubleClicked(MouseEvent e) {
    // A field needs lastPoint plus at least two committed vertices, which makes three or more
    // corners. Appending lastPoint again tests the closed shape without adding a new point.
    if(lastPoint == null || geom.overlapFields(currentPoly(lastPoint.x, lastPoint.y)) 
        || selfOverlap(lastPoint.x, lastPoint.y) || polyPoints.size() <= 1) {
      return;
    }
    
    Polygon p = currentPoly();
    if(p != null) {
      FieldBounds fb = new FieldBounds(p, sim);
      sim.addField(fb);
    }
    
    // Clears the construction state so the next field starts empty.
    polyPoints = new LinkedList();
    lastPoint = null;
    sim.setMode(Simulation.MODE_PASTURE);
    this.repaint();
  }
  
  public void mouseMoved(MouseEvent e) {
    super.mouseMoved(e);
    Point2D.Double mouse = sim.scaledMousePos(mouseX, mouseY);
    Point vertex = geom.findFieldVertex(mouse);
    // Stores the snapped point rather than the raw mouse position, so the preview line ends where
    // a click would place the vertex.
    proxLineX = vertex.x;
    proxLineY = vertex.y;
    this.repaint();
  }
}
