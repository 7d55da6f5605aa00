package gui.context;

import gui.UserInterface;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.SpringLayout;

import sim.Simulation;

/**
 * Abstract super-class for all of the period specific panels that comprise the
 * main part of the context panel. The context panel is located just underneath
 * the mode panel and provides controls that are specific to the period being
 * shown. The viewing controls are also located in this panel.
 * 
 * <p>
 * All the context panels extend this class, which provides a consistent "look"
 * by persuading them all to use the same layout, set the prefered size to the
 * same as that of the simulation viewport and basic general functions.
 * 
 */
public abstract class ContextPanel extends JPanel {
    /**
     * Reference to the simulation.
     */
    protected Simulation sim;

    /**
     * Subclasses add their spring constraints to this layout in generate(), so it must already be
     * installed on the panel when generate() runs.
     */
    protected SpringLayout layout;

    /**
     * Constructs a ContextPanel component with the given simulation, using
     * Spring layout and fixed preferred size depending on the panel size.
     * 
     * @param sim Simulation
     */
    public ContextPanel(Simulation sim) {
        // Assigned before generate() so that subclass code run from this constructor can already
        // read sim.
        this.sim = sim;
        layout = new SpringLayout();
        setLayout(layout);
        Dimension prefsize;
        // Without a simulation the panel falls back to a width of 400 pixels; the height is 45
        // either way.
        if (sim == null) {
            prefsize = new Dimension(UserInterface.INIT_WIDTH, UserInterface.CONTEXT_HEIGHT);
        } else {
            prefsize = new Dimension(sim.getPastureSize().width, UserInterface.CONTEXT_HEIGHT);
        }
        // Set before generate() because the subclasses position their components from
        // getPreferredSize().
        setPreferredSize(prefsize);
        // generate() runs before any subclass field initialisers, so a subclass field given an
        // initialiser would overwrite what generate() stored in it.
        generate();
        // Skipped without a simulation because the subclasses' enableButtons() read from sim.
        if (sim != null) {
            enableButtons();
        }
    }

    /**
     * Sets a reference to the simulation.
     * 
     * @param sim Simulation
     */
    public void setSimulation(Simulation sim) {
        this.sim = sim;
        // sim must not be null here. Only the preferred width follows the new pasture; offsets
        // already computed in generate() are not recalculated.
        setPreferredSize(new Dimension(sim.getPastureSize().width, UserInterface.CONTEXT_HEIGHT));
        enableButtons();
    }

    /**
     * Generates and lays out the panel's context dependent components. Since
     * every panel differs greatly, all the work is done by the sub-classes.
     * Called by the super-class constructor.
     */
    public abstract void generate();

    /**
     * Enable appropriate buttons on the panel, according to the state of the
     * simulation and the current period. Since every panel is different, enable
     * the buttons appropriate to the current period. Called by the super-class
     * constructor.
     */
    public abstract void enableButtons();

    /**
     * Disables the panel's buttons, typically when the simulation is not
     * running. Since every panel is so different, all the buttons for each
     * panel are disabled in this one method.
     */
    public abstract void disableButtons();

}
