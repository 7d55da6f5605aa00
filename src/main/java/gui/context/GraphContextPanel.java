package gui.context;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import sim.Simulation;

/**
 * This context panel manages the controls for the eponymous period, in this
 * case allowing the user to set the bounds of the graph. Currently, however, it
 * merely acts as a placeholder as this functionality has not been implemented.
 * 
 */
public class GraphContextPanel extends ContextPanel {

    JLabel end;

    JLabel start;

    JTextField startDate;

    JTextField endDate;

    JButton set;

    /**
     * Constructs an Graph Context panel with the given simulation.
     * 
     * @param sim Simulation
     */
    public GraphContextPanel(Simulation sim) {
        super(sim);
    }

    /**
     * Positions come only from the constraints below, not from the order in which components are
     * added: the end field is added before the end label but is laid out after it.
     */
    public void generate() {
        // Create button listener
        ButtonListner buttonListner = new ButtonListner();

        // Create the Start Point label
        start = new JLabel("Start Point");
        add(start);

        // Create the Start date field
        startDate = new JTextField("0", 6);
        add(startDate);

        // Create the Set Interval button
        set = new JButton("Set Interval");
        add(set);
        set.addActionListener(buttonListner);

        // Create the End date field
        endDate = new JTextField("0", 6);
        add(endDate);

        // Create the End Point label
        end = new JLabel("End Point");
        add(end);

        // Layout components
        layout.putConstraint(SpringLayout.NORTH, start, 7, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.NORTH, startDate, 5, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.NORTH, set, 3, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.NORTH, end, 7, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.NORTH, endDate, 5, SpringLayout.NORTH, this);
        // The row starts 200 pixels left of centre, so on a 600 pixel panel the start label's left
        // edge is at 100. Each later component is chained to the east edge of the one before it.
        layout.putConstraint(SpringLayout.WEST, start, (int)(this.getPreferredSize().getWidth()/2 - 200), SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.WEST, startDate, 5, SpringLayout.EAST, start);
        layout.putConstraint(SpringLayout.WEST, set, 10, SpringLayout.EAST, startDate);
        layout.putConstraint(SpringLayout.WEST, end, 10, SpringLayout.EAST, set);
        layout.putConstraint(SpringLayout.WEST, endDate, 5, SpringLayout.EAST, end);
    }

    public void enableButtons() {
        // Only the Set Interval button changes state; the text fields stay editable either way.
        set.setEnabled(true);
    }

    public void disableButtons() {
        set.setEnabled(false);
    }

    /**
     * Button_listner object for all the buttons in this panel. Currently it
     * doesn't implement any of its listeners.
     */
    private class ButtonListner implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == set) {}

        }
    }

}
