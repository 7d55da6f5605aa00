/*
 * Drives a live simulation on its own thread: run loops until kill, and while play has cleared the
 * stopped flag and speed is positive it calls simulationUpdate. It then sleeps when ahead of a
 * 1000/speed ms period, or batches extra iterations when behind. freeze hands the same lists and
 * PastureState to a FrozenState for storage.
 */
package sim;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import main.PastureSim;

import sim.livestock.Animal;
import sim.livestock.LivestockGroup;
import sim.pasture.PastureState;

import utils.PathFinderMap;

/**
 * <b>SimulationState</b>: Extension of State to represent a continuing simulation.
 */
public final class SimulationState extends State {
	
	transient private volatile boolean stopped;
	transient private volatile boolean finished;
	transient private volatile boolean endIteration;
	transient private int underStress;
	/**
	 * Speed read on the latest pass of run, reported by getLoopSpeed.
	 */
	transient private long loopSpeed;
	
	/**
	 * Catch-up batch sizes: above 50 iterations run beeps and lowers the speed, and above 100 it
	 * also drops the backlog.
	 */
	public final static int ITERATION_SKIP_SLOWDOWN = 50;
	public final static int ITERATION_SKIP_MAX = 100;
	
	/**
	 * Builds a fresh state from initFile with empty lists and an empty animal grid sized to the
	 * pasture.
	 */
	public SimulationState(Simulation nParent, File initFile) {
		setName("Main Simulation Loop");
		
		simulation = nParent;
		fields = new LinkedList();
		gates = new LinkedList();
		water = new LinkedList();
		animals = new LinkedList();
		pState = new PastureState(simulation, initFile);
		Dimension dim = simulation.getPastureSize();
		pos = new Animal[dim.width][dim.height];
		waterPath = new PathFinderMap();
		ownedGates = new LinkedList();
	}


	/**
	 * The returned FrozenState is given these same list objects, so changes made here afterwards
	 * show through it.
	 */
	public FrozenState freeze() { return new FrozenState(simulation, fields, gates, water, animals, pState, totalTime); }
	
	/**
	 * Starts paused with stopped set to true. It becomes nParent's state and runs initialise, so
	 * every list is bound to nParent, and gates and animals see this state, before play is called.
	 */
	public SimulationState(Simulation nParent, LinkedList nFields, LinkedList nGates,
			LinkedList nWater, LinkedList nAnimals, PastureState nState, long nTotal) {
		simulation = nParent;
		fields = nFields;
		gates = nGates;
		water = nWater;
		animals = nAnimals;
		pState = nState;
		
		totalTime = nTotal;
		
		stopped = true;
		finished = false;
		endIteration = true;
		underStress = 0;
		loopSpeed = simulation.getSpeed();
		
		simulation.state = this;
		initialise(nParent);
	}
	
	public void play() { stopped = false; }
	public void pause() { stopped = true; pState.doFilter(); }
	public void kill() { finished = true; }
	
	/**
	 * Main loop of the simulation.  Based on the value of speed this loop will run each iteration every 1000/speed milliseconds.
	 */
	public void run() {
		finished = false;
		while (!finished) {
			// These are reset each time the inner loop is entered, so time spent paused or at zero
			// speed never counts as lag. forward is 1000 ms until the first pass sets it from the
			// speed.
			long lag = 0;
			long skip = 0;
			double forward = 1000;
			long thisTime = System.currentTimeMillis();
			while (!stopped && !finished && (simulation.getSpeed() > 0)) {
				loopSpeed = simulation.getSpeed();
				simulationUpdate(skip);

				long nextTime = thisTime;
				// lag is real time minus simulated time owed: each batch of skip+1 iterations
				// credits forward ms, then the wall time since the last pass is added. With
				// forward 100 and a 30 ms pass, lag settles at -70 and run sleeps 70 ms; a 250 ms
				// pass from there leaves lag 150 and skip 1.
				lag -= (skip + 1) * (int) forward;
				if (!simulation.maxSpeed) thisTime = System.currentTimeMillis();
				if (!simulation.saving()) simulation.saveHistory(totalTime);
				if (!simulation.maxSpeed) lag += thisTime - nextTime;
				else lag = 0;

				if (loopSpeed > 0) {
					// This is integer division, so above speed 1000 forward becomes 0 and skip
					// then counts one iteration per lagging millisecond.
					forward = 1000 / loopSpeed;
					if (lag < 0) {
						try {
							sleep(-lag);
						} catch (InterruptedException exc) {
							exc.printStackTrace();
						}
						skip = 0;
					} else {
						if (forward < 1) {
							skip = lag;
						} else {
							skip = lag / (int) forward;
						}
						if (skip > ITERATION_SKIP_SLOWDOWN) {
							Toolkit toolkit = Toolkit.getDefaultToolkit();
							toolkit.beep();
							if (skip > ITERATION_SKIP_MAX) {
								skip = 0;
								lag = 0;
								toolkit.beep();
								toolkit.beep();
							}
							simulation.minusSpeed();
						}
					}
				} else break;
			}
			yield();
		}
	}
	
	public long getLoopSpeed() {
		return loopSpeed;
	}
	
	private void simulationUpdate(long nSkips) {
		if (simulation.maxSpeed) {
			// At maximum speed each call runs six iterations regardless of lag.
			nSkips = 5;
		}
		for (int i=0; i<=nSkips; i++) {
			if (!PastureSim.printPastureData && !PastureSim.printAnimalData) System.out.print("*");
			pState.regenerate();
			Iterator animList = animals.iterator();
			while (animList.hasNext()) {
				LivestockGroup groupNext = (LivestockGroup) animList.next();
				groupNext.animate();
			}
			totalTime += Simulation.TIME_FACTOR * 1000;	// increase time-progression (ms)
		}
		if (!PastureSim.textOnly) {		// just reDraw canvas if not running in text mode
			simulation.reDraw(pState);
		}
	}
	
	public String toString() {
		return "sim.SimulationState ["+pState+"]";
	}

}
