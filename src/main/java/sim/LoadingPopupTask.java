/*
 * Runnable that opens a loading-message Popup when run, keeping the load thread it was given at
 * construction.
 */
package sim;

import gui.Popup;

class LoadingPopupTask implements Runnable {
    private final SimulationLoadThread loadThread;

    LoadingPopupTask(final SimulationLoadThread loadThread) {
        this.loadThread = loadThread;
    }
    
    public void run() {
        new Popup("loadgin...");
    }
}
