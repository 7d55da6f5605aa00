package gui.context;

import gui.icon.MinusIcon;
import gui.icon.PlusIcon;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SpringLayout;

import sim.Simulation;

/**
 * This context panel manages the controls for the Livestock period, where
 * the user is able to add, move or remove livestock groups.
 */
public class LivestockContextPanel extends ContextPanel {

    /**
     * Adds a new animal group to the simulation.
     */
    JButton addGroup;

    /**
     * Allows the user to move placed animals.
     */
    JButton placeGroup;

    /**
     * Removes an animal group from the landscape.
     */
    JButton removeGroup;

    /**
     * Constructs an Livestock Context panel with the given Simulation.
     * 
     * @param sim Simulation
     */
    public LivestockContextPanel(Simulation sim) {
        super(sim);
    }

    /**
     * Generates and Lays out the panel's components.
     */
    public void generate() {

        // Create the button listener
        ButtonListner buttonListner = new ButtonListner();

        // Create the add group button, set the vertical margins to 2 pixels and
        // the horizontal margins to zero pixels.
        addGroup = new JButton(new PlusIcon());
        addGroup.setMargin(new Insets(2, 0, 2, 0));
        add(addGroup);
        addGroup.addActionListener(buttonListner);

        // Create the 'move group' button, set the vertical margins to 0 pixels
        // and the horizontal margins to 3 pixels.
        placeGroup = new JButton("Move");
        placeGroup.setMargin(new Insets(0, 3, 0, 3));
        add(placeGroup);
        placeGroup.addActionListener(buttonListner);

        // Create remove group button, set the vertical margins to 2 pixels and
        // the horizontal margins to zero pixels.
        removeGroup = new JButton(new MinusIcon());
        removeGroup.setMargin(new Insets(2, 0, 2, 0));
        add(removeGroup);
        removeGroup.addActionListener(buttonListner);

        // Place all the components 12 pixels below the top of the container,
        // with the move button centred and the others either side of it.
        layout.putConstraint(SpringLayout.NORTH, addGroup, 12, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.NORTH, placeGroup, 12, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.NORTH, removeGroup, 12, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.EAST, addGroup, 0, SpringLayout.WEST, placeGroup);
        // Move's left edge is 20 pixels left of centre, i.e. 280 on a 600 pixel panel. Add touches
        // its left side and remove touches its right side, with no gap.
        layout.putConstraint(SpringLayout.WEST, placeGroup, (int)(this.getPreferredSize().getWidth()/2 - 20), SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.WEST, removeGroup, 0, SpringLayout.EAST, placeGroup);

        // The super-class constructor calls enableButtons() again afterwards. Both calls read sim,
        // so this panel needs a non-null simulation.
        enableButtons();

    }

    /**
     * Enables/Disables the livestock buttons according to the state of the
     * livestock in the simulation.
     */
    public void enableButtons() {
        addGroup.setEnabled(true);
        // Move and remove need at least one group in the simulation; add is always available.
        placeGroup.setEnabled(sim.hasLivestock());
        removeGroup.setEnabled(sim.hasLivestock());
    }

    /**
     * Disables all of the buttons; the method is called when the simulation
     * isn't running.
     */
    public void disableButtons() {
        addGroup.setEnabled(false);
        placeGroup.setEnabled(false);
        removeGroup.setEnabled(false);
    }

    /**
     * Button_listner object for all the buttons in this panel. Provides methods
     * to respond to the presses these buttons are sensitive to.
     * 
     */
    private class ButtonListner implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The buttons do no work themselves; each one only switches the simulation to its own
            // mode number.
            if (e.getSource() == addGroup) {
                sim.setMode(Simulation.MODE_LIVESTOCK_ADD);
            } else if (e.getSource() == placeGroup) {
                sim.setMode(Simulation.MODE_LIVESTOCK_PLACE);
            } else if (e.getSource() == removeGroup) {
                sim.setMode(Simulation.MODE_LIVESTOCK_REMOVE);
            }
        }
    }

}
