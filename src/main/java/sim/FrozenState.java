package sim;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

import sim.pasture.PastureState;

/**
 * <b>FrozenState</b>: Extension of State to represent a "frozen" (paused) simulation.
 *  SimulationState.freeze creates a FrozenState holding the current simulation data for storage.
 *  thaw is called when a stored FrozenState is restarted, re-instating the SimulationState.
 */
public final class FrozenState extends State implements Serializable {
	
	/**
	 * Reattaches to newParent and passes these same list objects, not copies, to the new
	 * SimulationState. Its constructor rebuilds pos, gate ownership and water paths through
	 * initialise.
	 */
	public SimulationState thaw(Simulation newParent) {
		simulation = newParent;
		ownedGates = new LinkedList();
		return new SimulationState(simulation, fields, gates, water, animals, pState, totalTime);
	}

	public FrozenState(Simulation nParent, LinkedList nFields, LinkedList nGates,
			LinkedList nWater, LinkedList nAnimals, PastureState nState, long nTotal) {
		simulation = nParent;
		fields = nFields;
		gates = nGates;
		water = nWater;
		animals = nAnimals;
		pState = nState;
		totalTime = nTotal;
	}

	/**
	 * The pasture image is loaded before super.initialise, which calls pState.initialise.
	 */
	public void initialise(Simulation nParent) {
		pState.loadImage(nParent);
		super.initialise(nParent);
	}

//	 Object serilaisation ----------------------------------------------------
	
	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		// State extends Thread, so default serialisation does not cover these inherited fields and
		// they are written by hand. simulation, waterPath, ownedGates and pos are not written.
		out.writeObject(fields);
		out.writeObject(gates);
		out.writeObject(water);
		out.writeObject(animals);
		out.writeObject(pState);
		out.writeLong(totalTime);
	}
	
	/**
	 * Must read in exactly the order writeObject wrote. Fields that were not written stay null
	 * until thaw or initialise.
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		fields = (LinkedList) in.readObject();
		gates = (LinkedList) in.readObject();
		water = (LinkedList) in.readObject();
		animals = (LinkedList) in.readObject();
		pState = (PastureState) in.readObject();
		totalTime = in.readLong();
	}	
	
	public String toString() {
		return "sim.FrozenState ["+pState+"]";
	}


}
