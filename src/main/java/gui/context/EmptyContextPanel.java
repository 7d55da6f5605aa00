package gui.context;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import sim.Simulation;

/**
 * This context panel provides no controls for the user and, therefore, is
 * empty. It is useful as a placeholder when no simulation is running. Since it
 * extends ContextPanel, it is always the same size.
 * 
 */
public class EmptyContextPanel extends ContextPanel {

    /**
     * Constructs an Empty context panel with the given Simulation.
     * 
     * @param sim Simulation
     */
    public EmptyContextPanel(Simulation sim) {
        // A null simulation is accepted here, because this panel's own methods never read sim and
        // the super-class falls back to a default width.
        super(sim);
    }

    /**
     * Does nothing in this class. Required by the super-class.
     */
    public void generate() {}

    /**
     * Does nothing in this class. Required by the super-class.
     */
    public void enableButtons() {}

    /**
     * Does nothing in this class. Required by the super-class.
     */
    public void disableButtons() {}

    /**
     * Private button listener object. It does nothing in this instance.
     */
    private class ButtonListner implements ActionListener {
        public void actionPerformed(ActionEvent e) {}
    }
}
