package sim.pasture;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import sim.Simulation;

import utils.Vector2D;

/**
 * This class models the gates in the fences of 
 * the fields. Gates may be opened or shut.
 */
public class FieldGate extends Point2D.Double 
								implements FieldItem, Cloneable, Serializable {
	
	/**
	 * sim and both containers are transient and left out of writeObject, so after reading a gate
	 * they stay null until initialise is called again.
	 */
	private transient Simulation sim;		//the simulation this gate belongs to
	private transient AnimalContainer firstContainer;
	private transient AnimalContainer secondContainer;
	private boolean open;
	private boolean drawToggle;
	
	/**The direction of the gate*/
	private Vector2D v;

	
	public FieldGate(Point2D.Double position, Vector2D direction, Simulation sim) {		
		x = position.x;
		y = position.y;
		v = direction;
		open = false;
		drawToggle = false;
		initialise(sim);
	}
	
	/**
	 * One or two fields should own this gate
	 * on initialisation. Grab references to these
	 * fields. If there is only one owner, that 
	 * is the first and the second is the 
	 * Simulation's state.
	 */
	public void initialise(Simulation s) {
		sim = s;		
		LinkedList fields = s.state.getFields();
		Iterator i = fields.iterator();
		// The first owning field found becomes firstContainer; a second one ends the scan, so
		// owners beyond two are ignored.
		while (i.hasNext()) {
			FieldBounds b = (FieldBounds)i.next();
			if (b.ownsGate(this)) {
				if (firstContainer == null)
					firstContainer = b;
				else {
					secondContainer = b;
					return;
				}
			}
		}
		// Reached with one owner or none; the simulation state then stands for the other side.
		secondContainer = s.state;
	}
	
	//remote caller must make sure it is deleted from the field's list
	public void notifyFieldRemoval(FieldBounds f) {
		// The removed side becomes the simulation state, the area outside every field; a field
		// matching neither container changes nothing.
		if (f == firstContainer)
			firstContainer = sim.state;
		else if (f == secondContainer)
			secondContainer = sim.state;
	}
	
	public void toggle() {
		open = !open;
		FieldBounds s, f = null;
		LinkedList fields = sim.getFieldGeometry().fields;
		Iterator i = fields.iterator();
		while (i.hasNext()) {			
			s = (FieldBounds)i.next();
			if (s.ownsGate(this) && f != s) {
				if (f == null)
					f = s;
			}
		}
		// open is flipped before the simulation is notified.
		sim.notifyGateSwitch();
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Check to see if a given field edge (line segment)
	 * can fit into this gate orientation wise
	 */
	public boolean lineFits(Line2D.Double edge) {
		Vector2D e = new Vector2D((Point2D.Double)edge.getP1(), 
													(Point2D.Double)edge.getP2());		
		// theta is the angle between the gate direction and the edge. A zero-length edge gives
		// NaN, and the comparison below is then false.
		double theta = Math.acos(
							Vector2D.dot(v, e)/(v.mag()*e.mag()));
		// The allowed distance shrinks with the angle: at 90 degrees it is GATE_WIDTH/2, at 30
		// degrees GATE_WIDTH/4, and a parallel edge gets 0 and never fits.
		double height = 0.5*(sim.GATE_WIDTH)*Math.sin(theta);
		return (edge.ptSegDist(this) < height);
	}

	public void draw(Graphics graphics) {
		graphics.setColor(Color.RED);	
		drawShapes(graphics);
	}
	
	public void drawActive(Graphics graphics) {
		graphics.setColor(Color.WHITE);
		drawShapes(graphics);
	}
	
	public void setDrawToggle() {
		drawToggle = true;
	}
	
	public void unsetDrawToggle() {
		drawToggle = false;
	}

	private void drawShapes(Graphics graphics) {
		// The toggle highlight overrides whichever colour draw or drawActive set.
		if (drawToggle)
			graphics.setColor(Color.PINK);
		Line2D.Double segment = getSegment();
		// An open gate shows only its two posts; the bar is drawn only when shut.
		if (!open)
			sim.drawScaledLine(graphics, segment.x1, segment.y1, 
											segment.x2, segment.y2);
		// Each post is a square of side GATE_WIDTH/8 centred on a segment end, hence the
		// GATE_WIDTH/16 offset.
		sim.fillScaledRect(graphics, segment.x1-sim.GATE_WIDTH/16.0, 
										segment.y1-sim.GATE_WIDTH/16.0, 
								sim.GATE_WIDTH/8.0, sim.GATE_WIDTH/8.0);			
		sim.fillScaledRect(graphics, segment.x2-sim.GATE_WIDTH/16.0,
										segment.y2-sim.GATE_WIDTH/16.0, 
								sim.GATE_WIDTH/8.0, sim.GATE_WIDTH/8.0);
	}
	
	public boolean near(Point2D.Double p) {
		return (distance(p) <= sim.GATE_WIDTH/2.0);
	}
	
	/**
	 * Gate joins two Shapes, so given
	 * one we find the neighbour. 
	 * @return null if the shape isn't represented 
	 * 		   i.e. not a neighbour
	 */
	public AnimalContainer neighbour(AnimalContainer field) {
		if (field == firstContainer)
			return secondContainer;
		else if (field == secondContainer)
			return firstContainer;
		else 
			return null;
	}
	
	/**
	 * Points in a direction perpendicular 
	 * to this (ie. towards the field we're
	 * asking about)
	 */
	public Vector2D towards(AnimalContainer field) {
		Vector2D t = v.perp();
		// A point half a gate width out is probed on each side; if neither lies in the field the
		// zero vector comes back.
		if (field.holds(t.project(this, sim.GATE_WIDTH*0.5)))
			return t;
		t = t.negate();
		if (field.holds(t.project(this, sim.GATE_WIDTH*0.5)))
			return t;
		//shouldn't ever get here
		return new Vector2D();
	}
	
	/**
	 * Check to see if this gate's segment is
	 * completely contained in the line
	 */
	public boolean insideLine(double x1, double y1, double x2, double y2) {
		Line2D.Double outsideEdge = new Line2D.Double(x1, y1, x2, y2);
		Line2D.Double v = getSegment();
		Point2D.Double v1 = (Point2D.Double)v.getP1();
		Point2D.Double v2 = (Point2D.Double)v.getP2();
		// Both gate ends must lie within half a unit of the given segment.
		return (outsideEdge.ptSegDist(v1.x, v1.y) <= .5
			&& outsideEdge.ptSegDist(v2.x, v2.y) <= .5);
	}

	public boolean onLine(double x1, double y1, double x2, double y2) {
		return (new Line2D.Double(x1, y1, x2, y2).ptSegDist(x,y) <= .5);
	}
	
	public static boolean contains(Line2D.Double line, Point2D.Double p) {
		// True when p lies strictly between the endpoints in x or in y; distance from the line is
		// not checked.
		return (
				p.x < line.x1 && p.x > line.x2 
					|| 
				p.x > line.x1 && p.x < line.x2
					||
				p.y < line.y1 && p.y > line.y2 
					||
				p.y > line.y1 && p.y < line.y2
				);
	}

	/**
	 * The line segment representing the gate
	 */
	public Line2D.Double getSegment() {
		// The ends lie half a gate width either side of the centre along v.
		Vector2D w = v.negate();		
		Point2D.Double p1 = 
				v.project(this, sim.GATE_WIDTH/2.0);
		Point2D.Double p2 = 
				w.project(this, sim.GATE_WIDTH/2.0);
		return 
			new Line2D.Double(p1, p2);		
	}


	
	public String toString() {
		return new StringBuffer().append("FieldGate[")
			.append(x) 
			.append(",") 
			.append(y)
			.append("]")
			.toString();
	}
	
	public boolean overlap(FieldGate gate) {
		Point2D.Double p = new Point2D.Double(x,y);
		// Centres at most one gate width apart let the two half-width segments reach each other.
		if (p.distance(new Point2D.Double(gate.x,gate.y)) <= sim.GATE_WIDTH)
			return true;
		return false;
	}

	public boolean hasField(LinkedList fields) {
		Iterator i = fields.iterator();
		while (i.hasNext()) 
			if (((FieldBounds)i.next()).ownsGate(this))
				return true;
		return false;
	}
	
	private void writeObject(ObjectOutputStream out) 
										throws IOException {
		// The field order must match readObject exactly; drawToggle is not stored and reads back
		// as false.
		out.writeDouble(x);
		out.writeDouble(y);
		out.writeBoolean(open);
		out.writeObject(v);
	}
	
	private void readObject(ObjectInputStream in) 
								throws IOException, 
								ClassNotFoundException {
		x = in.readDouble();
		y = in.readDouble();
		open = in.readBoolean();
		v = (Vector2D)in.readObject();
	}	
}
