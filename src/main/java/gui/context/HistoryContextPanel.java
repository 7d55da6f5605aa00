package gui.context;

import gui.icon.EndIcon;
import gui.icon.JumpLeftIcon;
import gui.icon.JumpRightIcon;
import gui.icon.LeftIcon;
import gui.icon.RightIcon;
import gui.icon.StartIcon;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SpringLayout;

import sim.Simulation;

/**
 * This context panel manages the controls for the eponymous period.
 *
 */
public class HistoryContextPanel extends ContextPanel {
    
    /**
     * Button that moves to the start of the History Stack.
     */
    JButton historyStart;

    /**
     * Button that jumps several States back in the History Stack.
     */
    JButton historyJumpBack;

    /**
     * Button that moves back one State in the Stack.
     */
    JButton historyBack;

    /**
     * Displays the date of the currentl State in the Stack.
     */
    JLabel historyDate;

    /**
     * Displays the number of the current State in the Stack.
     */
    JLabel historyNumber;

    /**
     * Button that moves a State forward in the Stack.
     */
    JButton historyForward;

    /**
     * Button that jumps several States forward in the Stack.
     */
    JButton historyJumpForward;

    /**
     * Button that moves to the end of the Stack.
     */
    JButton historyEnd;

    /**
     * Constructs a History Context panel with the given simulation.
     * 
     * @param sim Simulation
     */
    public HistoryContextPanel(Simulation sim) {
        // Needs a non-null simulation, because generate() reads sim.state and the history counts
        // directly.
        super(sim);
    }

    /**
     * Creates the user interface, laying out the necessary components.
     */
    public void generate() {

        // Create browse button listener
        ButtonListner buttonListner = new ButtonListner();

        // Create the go to start button, set the vertical margins to one pixel
        // and the horizontal margins to 5 pixels
        historyStart = new JButton(new StartIcon());
        historyStart.setMargin(new Insets(1, 5, 1, 5));
        add(historyStart);
        historyStart.addActionListener(buttonListner);

        // Create the jump back button, set the vertical margins to one
        // pixel and the horizontal margins to zero pixels.
        historyJumpBack = new JButton(new JumpLeftIcon());
        historyJumpBack.setMargin(new Insets(1, 0, 1, 0));
        add(historyJumpBack);
        historyJumpBack.addActionListener(buttonListner);

        // Create the previous state button, set the vertical margins to one
        // pixel and the horizontal margins to 5 pixels.
        historyBack = new JButton(new LeftIcon());
        historyBack.setMargin(new Insets(1, 5, 1, 5));
        add(historyBack);
        historyBack.addActionListener(buttonListner);

        // Create the date display
        historyDate = new JLabel(sim.state.getReadableTime());
        add(historyDate);

        // Create state display
        historyNumber = new JLabel("(" + sim.getHistoryNumber() + " of " + sim.getHistoryCount()
                + ")");
        add(historyNumber);

        // Create the next state button, set the vertical margins to one
        // pixel and the horizontal margins to 5 pixels.
        historyForward = new JButton(new RightIcon());
        historyForward.setMargin(new Insets(1, 5, 1, 5));
        add(historyForward);
        historyForward.addActionListener(buttonListner);

        // Create the jump forward button, set the vertical margins to
        // one pixel and the horizontal margins to zero pixels.
        historyJumpForward = new JButton(new JumpRightIcon());
        historyJumpForward.setMargin(new Insets(1, 0, 1, 0));
        add(historyJumpForward);
        historyJumpForward.addActionListener(buttonListner);

        // Create the go to end button, set the vertical margins to one pixel
        // and the horizontal margins to 5 pixels.
        historyEnd = new JButton(new EndIcon());
        historyEnd.setMargin(new Insets(1, 5, 1, 5));
        add(historyEnd);
        historyEnd.addActionListener(buttonListner);

        // Layout components using springs to ensure these components remain in
        // the same place when the panel is resized.

        // Layout the date and number of items; they need to be together
        layout.putConstraint(SpringLayout.NORTH, historyDate, 0, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.NORTH, historyNumber, 0, SpringLayout.NORTH, this);

        // All other constraints are relative to the date
        layout.putConstraint(SpringLayout.NORTH, historyStart, 5, SpringLayout.SOUTH, historyDate);
        layout.putConstraint(SpringLayout.NORTH, historyJumpBack, 5, SpringLayout.SOUTH, historyDate); 
        layout.putConstraint(SpringLayout.NORTH, historyBack, 5, SpringLayout.SOUTH, historyDate);
        layout.putConstraint(SpringLayout.NORTH, historyForward, 5, SpringLayout.SOUTH, historyDate); 
        layout.putConstraint(SpringLayout.NORTH, historyJumpForward, 5, SpringLayout.SOUTH, historyDate);
        layout.putConstraint(SpringLayout.NORTH, historyEnd, 5, SpringLayout.SOUTH, historyDate);

        // The date label's right edge is fixed at the horizontal centre, e.g. 300 pixels from the
        // left on a 600 pixel panel. The back buttons chain leftwards from that edge and the
        // forward buttons chain rightwards from it.
        layout.putConstraint(SpringLayout.EAST, historyDate, (int)(this.getPreferredSize().getWidth()/2), SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.WEST, historyNumber, 15, SpringLayout.EAST, historyDate);
        // An offset of 1 from EAST to the neighbour's WEST makes the two buttons overlap by one
        // pixel.
        layout.putConstraint(SpringLayout.EAST, historyStart, 1, SpringLayout.WEST, historyJumpBack);
        layout.putConstraint(SpringLayout.EAST, historyJumpBack, 1, SpringLayout.WEST, historyBack);
        layout.putConstraint(SpringLayout.EAST, historyBack, 0, SpringLayout.EAST, historyDate);
        // An offset of -1 overlaps each forward-side button with its left neighbour by one pixel,
        // which mirrors the back side.
        layout.putConstraint(SpringLayout.WEST, historyForward, -1, SpringLayout.EAST, historyDate);
        layout.putConstraint(SpringLayout.WEST, historyJumpForward, -1, SpringLayout.EAST, historyForward);
        layout.putConstraint(SpringLayout.WEST, historyEnd, -1, SpringLayout.EAST, historyJumpForward);


        // Move to the latest state
        sim.gotoState(Simulation.STATE_CURRENT);
        enableButtons();

    }

    /**
     * Enables the Browse buttons according to the state of the Simulation at
     * the moment the method is called, and displays the date and see which
     * State.
     */
    public void enableButtons() {
        // Besides setting the buttons, this refreshes the date and count labels, so calling it
        // also updates the display.
        historyStart.setEnabled(sim.canViewHistory(0));
        historyJumpBack.setEnabled(sim.canViewHistory(2));
        historyBack.setEnabled(sim.canViewHistory(2));
        historyDate.setText(sim.state.getReadableTime());
        historyNumber.setText("(" + sim.getHistoryNumber() + " of " + sim.getHistoryCount() + ")");
        historyForward.setEnabled(sim.canViewHistory(3));
        historyJumpForward.setEnabled(sim.canViewHistory(3));
        historyEnd.setEnabled(sim.canViewHistory(5));
    }

    /**
     * Disables all the buttons; this is called when the simulation is not
     * running.
     */
    public void disableButtons() {
        // Only the buttons change here; the date and count labels keep their last text.
        historyStart.setEnabled(false);
        historyJumpBack.setEnabled(false);
        historyBack.setEnabled(false);
        historyForward.setEnabled(false);
        historyJumpForward.setEnabled(false);
        historyEnd.setEnabled(false);
    }

    /**
     * Button_listner object for all the buttons in this panel. Provides methods
     * to respond to the presses these buttons are sensitive to.
     * 
     */
    private class ButtonListner implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == historyStart) {
                sim.gotoState(Simulation.STATE_START);
            } else if (e.getSource() == historyJumpBack) {
                sim.gotoState(Simulation.STATE_JBACK);
            } else if (e.getSource() == historyBack) {
                sim.gotoState(Simulation.STATE_BACK);
            } else if (e.getSource() == historyForward) {
                sim.gotoState(Simulation.STATE_FORWARD);
            } else if (e.getSource() == historyJumpForward) {
                sim.gotoState(Simulation.STATE_JFORWARD);
            } else if (e.getSource() == historyEnd) {
                sim.gotoState(Simulation.STATE_CURRENT);
            } else {
                // Any other source returns before the refresh calls, so only these six buttons
                // trigger a redraw.
                return;
            }
            // Update the states date and other components
            sim.refreshViewPanel();
            sim.refreshContextPanel();
        }
    }

}
