/*
 * Holds the pasture model: lists of field bounds, gates, water and livestock groups, a
 * PastureState and a grid of animal positions. It also acts as the AnimalContainer for the open
 * area outside every field. initialise binds all of it to a Simulation and rebuilds the transient
 * ownedGates and the water path map. The add and remove methods for fields, gates and water keep
 * the lists, PastureState and dependent objects notified, and rebuild waterPath where routes may
 * change. findGate and fringeEdges search gate to gate for the way out of the fields.
 */
package sim;

import java.awt.Graphics;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import sim.livestock.Animal;
import sim.livestock.LivestockGroup;
import sim.pasture.AnimalContainer;
import sim.pasture.FieldBounds;
import sim.pasture.FieldGate;
import sim.pasture.FieldWater;
import sim.pasture.PastureState;

import utils.DijkstraEdge;
import utils.FieldGeometry;
import utils.GateGeometry;
import utils.PathFinderMap;
import utils.WaterGeometry;

/**
 * <b>State</b>: Representation of the current simulation state.  Contains lists of field boundaries, gates, water supplies
 * and livestock groups.  Refers to a PastureState object to maintain the actual data for the pasture.<br>
 * State is also a Thread and is responsible for controlling the main simulation loop.
 *
 */
public abstract class State extends Thread implements AnimalContainer {
	
	/**
	 * These three are not serialised, and initialise sets all of them again after a stored state
	 * is read.
	 */
	transient protected Simulation simulation;
	transient protected PathFinderMap waterPath;
	/**
	 * Gates whose neighbour(this) is non-null, the ones leading between a field and this outer
	 * area. findOpenNeighbours, connected, fringeEdges and onGate search only these.
	 */
	transient protected LinkedList ownedGates;
	
	protected LinkedList fields;
	protected LinkedList gates;
	protected LinkedList water;
	protected LinkedList animals;
	protected PastureState pState;
	/**
	 * Sized width by height from the pasture and shared with every livestock group through
	 * initialise.
	 */
	protected Animal[][] pos;
	
	/**
	 * Simulated time in milliseconds.
	 */
	protected long totalTime;
	
	public void initialise(Simulation nParent) {
		simulation = nParent;
		// PastureState and the position grid come first because livestock groups receive both
		// below. The grid is reallocated, so any earlier occupancy is dropped.
		pState.initialise(simulation);
		pos = new Animal[simulation.getPastureSize().width][simulation.getPastureSize().height];
		Iterator fieldList = fields.iterator();
		while (fieldList.hasNext()) {
			FieldBounds thisField = (FieldBounds) fieldList.next();
			thisField.initialise(simulation, gates);
		}
		Iterator gList = gates.iterator();
		while (gList.hasNext()) {
			FieldGate g = (FieldGate) gList.next();
			g.initialise(simulation);
		}
		Iterator wList = water.iterator();
		while (wList.hasNext()) {
			FieldWater g = (FieldWater) wList.next();
			g.initialise(simulation);
		}
		Iterator aList = animals.iterator();
		while (aList.hasNext()) {
			LivestockGroup group = (LivestockGroup) aList.next();
			group.initialise(simulation, pos, pState);
		}
		
		// ownedGates is rebuilt only after every gate has been initialised, and the water map is
		// built last from the fully bound state.
		ownedGates = new LinkedList();
		Iterator allGates = gates.iterator();
		while (allGates.hasNext()) {
			FieldGate nextGate = (FieldGate) allGates.next();
			if (nextGate.neighbour(this) != null) ownedGates.add(nextGate);
		}
		waterPath = new PathFinderMap(simulation);
	}
	
	public LinkedList getLivestock() { return animals; }
	public LinkedList getFields() { return fields; }
	public Animal[][] getPos() { return pos; }
	public PastureState getPastureState() { return pState; }
	public long getTime() { return totalTime; }
	
	public String getReadableTime() {
		// Only the largest unit that applies is shown, with its leftover days, using 365.25-day
		// years and 30.4375-day months, then a zero-padded clock. For 90061000 ms this gives 1D,
		// then hour 25 % 24 = 1 as " 01", then ":01:01". Forty days shows 1M and 40 % 30.4375 = 9
		// days.
		String timeText = "";
		if (totalTime >= 31557600000L) { // years
			timeText += (int) (totalTime/31557600000L)+"Y, ";
			timeText += (int) ((totalTime/86400000) % 365.25)+"D, ";
		} else if (totalTime >= 2629800000L) { // months
			timeText += (int) (totalTime/2629800000L)+"M, ";
			timeText += (int) ((totalTime/86400000) % 30.4375)+"D, ";
		} else if (totalTime >= 604800000L) { // weeks
			timeText += (int) (totalTime/604800000L)+"W, ";
			timeText += (int) ((totalTime/86400000) % 7)+"D, ";
		} else if (totalTime >= 86400000) { // days
			timeText += (int) (totalTime/86400000)+"D, ";
		}
		
		// Hours
		int h = ((int) (totalTime/3600000) % 24);
		// Hours below 10 get a leading space and zero, while hours of 10 or more are appended with
		// no separator.
		if (h < 10) {
			timeText += " 0"+h;
		} else {
			timeText += h;
		}
		// Minutes
		h = ((int)(totalTime/60000) % 60);
		if (h < 10) {
			timeText += ":0"+h;
		} else {
			timeText += ":"+h;
		}
		// Seconds
		h = ((int)(totalTime/1000) % 60);
		if (h < 10) {
			timeText += ":0"+h;
		} else {
			timeText += ":"+h;
		}
		return timeText;
	}
	
	/**
	 * Draw water, bounds and gates.
	 */
	public void drawFields(Graphics g) {
		// Water is drawn first, then bounds, then gates, so later layers paint over earlier ones.
		Iterator wList = water.iterator();
		while (wList.hasNext()) {
			FieldWater next = (FieldWater) wList.next();
			next.draw(g);
		}
		
		Iterator fieldList = fields.iterator();
		while (fieldList.hasNext()) {
			FieldBounds next = (FieldBounds) fieldList.next();
			next.draw(g);
		}
		
		Iterator gList = gates.iterator();
		while (gList.hasNext()) {
			FieldGate next = (FieldGate) gList.next();
			next.draw(g);
		}
	}

	public void drawWaterPaths(Graphics g) {
		// waterPath is null until a constructor or initialise sets it.
		if (waterPath != null) waterPath.drawDirection(g);
	}

	/**
	 * Draw livestock.
	 */
	public void drawLivestock(Graphics g) {
		// Hunger display wins over thirst when both are on; otherwise groups draw normally.
		if (simulation.showingAnimalHunger()) {
			Iterator aList = animals.iterator();
			while (aList.hasNext()) {
				LivestockGroup group = (LivestockGroup) aList.next();
				group.drawHunger(g);
			}
		} else if (simulation.showingAnimalThirst()) {
			Iterator aList = animals.iterator();
			while (aList.hasNext()) {
				LivestockGroup group = (LivestockGroup) aList.next();
				group.drawThirst(g);
			}
		} else {
			Iterator aList = animals.iterator();
			while (aList.hasNext()) {
				LivestockGroup group = (LivestockGroup) aList.next();
				group.draw(g);
			}
		}
	}

	/**
	 * Draw dead stock.
	 */
	public void drawDeadstock(Graphics g) {
		Iterator aList = animals.iterator();
		while (aList.hasNext()) {
			LivestockGroup group = (LivestockGroup) aList.next();
			group.drawDead(g);
		}
	}

	/**
	 * Draw a representation of a pasture condition
	 * (nitrogen, capacity, water content, height, leaf area, stock pressure or water distance)
	 * within a given box on the canvas.
	 */
	public void drawData(Graphics g, int startX, int startY, int w, int h, int type) {
		// Codes 10 to 60 pick a PastureState layer drawn in the given box. Code 70 draws water
		// distance from waterPath and ignores the box. Any other code draws nothing.
		switch (type) {
		case 10 :
			pState.drawNitrogen(g, startX, startY, w, h);
			break;
		case 20 :
			pState.drawCapacity(g, startX, startY, w, h);
			break;
		case 30 :
			pState.drawWater(g, startX, startY, w, h);
			break;
		case 40 :
			pState.drawGrassHeight(g, startX, startY, w, h);
			break;
		case 50 :
			pState.drawLeafArea(g, startX, startY, w, h);
			break;
		case 60 :
			pState.drawVisitFreq(g, startX, startY, w, h);
			break;
		case 70 :
			waterPath.drawDistance(g);
			break;
		default :
			break;
		}
	}
	
	public void add(FieldBounds addition) {
		// The new field takes the gates already placed, and every group is told before the water
		// map is rebuilt for the changed boundaries.
		fields.add(addition);
		pState.newBounds(addition);
		
		addition.addExistingGates(gates);
		Iterator animalNotify = animals.iterator();
		while (animalNotify.hasNext()) {
			LivestockGroup notified = (LivestockGroup) animalNotify.next();
			notified.notifyNewField(addition);
		}
		
		waterPath = new PathFinderMap(simulation);
	}
	
	public void add(FieldGate addition) {
		
		// Fields are told before the gate joins the list, and ownedGates takes it only if it leads
		// to this outer area. The water map is left as is here.
		Iterator fieldNotify = fields.iterator();
		while (fieldNotify.hasNext()) {
			FieldBounds temp = (FieldBounds) fieldNotify.next();
			temp.notifyGateArrival(addition);
		}
		
		gates.add(addition);
		
		if (addition.neighbour(this) != null) {
			ownedGates.add(addition);
		}
	}

	
	public void add(LivestockGroup addition) { animals.add(addition); }
	
	public void remove(FieldBounds rmField) {
		fields.remove(rmField);
		pState.boundsRemoved(rmField);
		
		// remove any gates which now join neighbouring non-fields
		LinkedList removedGates = new LinkedList();
		Iterator allGates = gates.iterator();
		while (allGates.hasNext()) {
			FieldGate nextGate = (FieldGate) allGates.next();
			if (nextGate.hasField(fields)) {
				nextGate.notifyFieldRemoval(rmField);
				// A gate that now leads out of its remaining field belongs to this outer area.
				if (nextGate.neighbour(this) != null && !ownedGates.contains(nextGate)) ownedGates.add(nextGate);
			} else {
				removedGates.add(nextGate);
			}
		}
		
		// Notify animals of the field removal.
		Iterator notify = animals.iterator();
		while (notify.hasNext()) {
			LivestockGroup nextGroup = (LivestockGroup) notify.next();
			nextGroup.notifyFieldRemoval(rmField);
		}
		
		// Each removal goes through remove(FieldGate), so fields are told and the gate leaves both
		// gates and ownedGates.
		while (!removedGates.isEmpty()) {
			FieldGate nextGate = (FieldGate) removedGates.getFirst();
			removedGates.remove(nextGate);
			remove(nextGate);
		}
		
		waterPath = new PathFinderMap(simulation);
	}
	
	public void remove(FieldGate rmGate) {

		Iterator fieldNotify = fields.iterator();
		while (fieldNotify.hasNext()) {
			FieldBounds temp = (FieldBounds) fieldNotify.next();
			temp.notifyGateRemoval(rmGate);
		}
		
		gates.remove(rmGate);
		ownedGates.remove(rmGate);
		
		// REFIND WATER DISTANCE
		if (rmGate.isOpen()) {
			waterPath = new PathFinderMap(simulation);
		}
	}
	
	public void notifyGateSwitch() {				
		// A gate has changed state, so the water paths need to be re-found.
		waterPath = new PathFinderMap(simulation);
	}
	
	/**
	 * Add water to the current state, recalculating pathfinding distances and
	 * paths for the pasture.
	 */
	public void add(FieldWater addition) {
		// PastureState is updated before the list, then the map is rebuilt with the new source.
		pState.newWater(addition);
		water.add(addition);
		
		waterPath = new PathFinderMap(simulation);
	}
	
	public void remove(FieldWater rmWater) {
		pState.waterRemoved(rmWater);
		water.remove(rmWater);
		waterPath = new PathFinderMap(simulation);
	}

	public PathFinderMap getWaterPath() {
		return waterPath;
	}
	
	public boolean ownsArea(Point2D.Double point, int unitSize) {		// assumes anywhere which is not owned by a field is owned by this area
		return !simulation.getFieldGeometry().hasContainingField(point, unitSize);
	}
	
	/**
	 * The first open owned gate near from decides, and null means no open owned gate is near.
	 */
	public AnimalContainer findOpenNeighbours(Point2D.Double from) {
		Iterator gateCheck = ownedGates.iterator();
		while (gateCheck.hasNext()) {
			FieldGate nextGate = (FieldGate) gateCheck.next();
			if (nextGate.isOpen() && nextGate.near(from)) {
				return nextGate.neighbour(this);
			}
		}
		return null;
	}
	
	public boolean holds(Point2D.Double location) {
		// True anywhere no field contains the point, so the outer area is everything left over;
		// fullyHolds uses the same test.
		return !simulation.getFieldGeometry().hasContainingField(location);
	}
	
	public boolean fullyHolds(Point2D.Double location) {
		return holds(location);
	}
	
	public boolean connected(AnimalContainer neighbour, Line2D.Double line) {
		Iterator gateCheck = ownedGates.iterator();
		while (gateCheck.hasNext()) {
			FieldGate nextGate = (FieldGate) gateCheck.next();
			// True only through an open owned gate that leads to neighbour and that the line fits.
			if (nextGate.isOpen() && nextGate.neighbour(this) == neighbour && nextGate.lineFits(line)) {
				return true;
			}
		}
		return false;
	}
	
	public FieldGate findGate(Point2D.Double location) {
		// A point outside every field has no gate to find, so the result is null.
		AnimalContainer createField = simulation.getFieldGeometry().findContainingField(location);
		if (createField == null) return null;
		TreeSet edges = createField.fringeEdges(location);
		LinkedList added = new LinkedList();
		// Best-first search: edges.first() is the least edge under DijkstraEdge's ordering, and
		// the first edge reaching this area gives the gate through which location leaves the
		// fields. Used gates go into added so that later fringeEdges calls skip them. Null means
		// no open route out.
		while (edges.size() > 0) {
			DijkstraEdge nextEdge = (DijkstraEdge) edges.first();
			if (nextEdge.next == this) return nextEdge.gate;
			edges.remove(nextEdge);
			added.add(nextEdge.gate);
			edges.addAll(nextEdge.next.fringeEdges(nextEdge, added));
		}
		return null;
	}
	
	public TreeSet fringeEdges(Point2D.Double location) {
		TreeSet nextEdges = new TreeSet();
		Iterator gateCheck = ownedGates.iterator();
		while (gateCheck.hasNext()) {
			FieldGate nextGate = (FieldGate) gateCheck.next();
			// Only open gates give edges, each weighted by its straight distance from location.
			if (nextGate.isOpen()) nextEdges.add(new DijkstraEdge(nextGate, nextGate.distance(location), this));
		}
		return nextEdges;
	}
	
	public TreeSet fringeEdges(DijkstraEdge last, LinkedList added) {
		TreeSet nextEdges = new TreeSet();
		Iterator gateCheck = ownedGates.iterator();
		while (gateCheck.hasNext()) {
			FieldGate nextGate = (FieldGate) gateCheck.next();
			if (nextGate.isOpen() && !added.contains(nextGate)) {
				// Weights accumulate along the route: a gate 15 away from last.gate, with
				// last.weight 40, gets 55.
				nextEdges.add(new DijkstraEdge(nextGate, nextGate.distance(last.gate)+last.weight, this));
			}
		}
		return nextEdges;
	}
	
	public boolean onGate(Point2D.Double location) {
		// This local gates iterates ownedGates only, and gate state is not checked: a point within
		// half GATE_WIDTH of any owned gate counts, open or closed.
		Iterator gates = ownedGates.iterator();
		while (gates.hasNext()) {
			FieldGate nextGate = (FieldGate) gates.next();
			if (location.distance(nextGate) < simulation.GATE_WIDTH*0.5) return true;
		}
		return false;
	}

    public void remove(LivestockGroup killed) {
		animals.remove(killed);
	}


	public FieldGeometry getFieldGeometry() {
		// Each call builds a new geometry object over the current lists.
		return new FieldGeometry(fields, simulation);
	}
	
	public GateGeometry getGateGeometry() {
		return new GateGeometry(fields, gates, simulation);
	}
	
	public WaterGeometry getWaterGeometry() {
		return new WaterGeometry(water, fields, simulation);
	}

	public boolean hasFields() { return fields.size() != 0; }
	public boolean hasGates() {
		return (gates.size() != 0);
	}
	public boolean hasWater() { return water.size() != 0; }
	public boolean hasLivestock() { return animals.size() != 0; }

	/**
	 * Weather values are read from and written to the PastureState.
	 */
	public double getRainfall() { return pState.getRainfall(); }
	public double getTemperature() { return pState.getTemperature(); }
	public double getRadiation() { return pState.getRadiation(); }
	public double getTranspiration() { return pState.getTranspiration(); }
	
	public void setRainfall(double add) { pState.setRainfall(add); }
	public void setTemperature(double add) { pState.setTemperature(add); }
	public void setRadiation(double add) { pState.setRadiation(add); }
	public void setTranspiration(double add) { pState.setTranspiration(add); }
	
}
