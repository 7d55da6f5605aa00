/*
 * Background thread that loads a simulation's state through its file manager, reinitialises the
 * simulation's scale data, then disposes the given popup.
 */
package sim;

import gui.Popup;

class SimulationLoadThread extends Thread {
    private final Popup popup;
    private final Simulation simulation;

    SimulationLoadThread(final Simulation simulation, final Popup popup) {
        this.simulation = simulation;
        this.popup = popup;
    }
    
    public void run() {
        this.simulation.state = Simulation.fileManagerOf(this.simulation).loadSimulation();
        this.simulation.initialise();
        // Disposed last, so the popup stays open until loading and initialisation finish.
        this.popup.dispose();
    }
}
