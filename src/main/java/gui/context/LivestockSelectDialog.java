package gui.context;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SpringLayout;

import sim.Simulation;
import sim.livestock.LivestockGroup;

/**
 * This modal dialog allows the user to select a LivestokGroup from those that
 * are currently in the simulation, or close the dialog box. It is useful for
 * selecting where to move animal groups or deleting groups from the system. The
 * LivestockGroup chosen is returned at the end of the methods execution, unless
 * the dialog was closed without a choice, in which case a null reference is
 * returned.
 */
public class LivestockSelectDialog extends JDialog implements ActionListener {

    /**
     * Constant value representing the purpose of the Dialog, to set a group
     * down. (0)
     */
    public static final int PLACE = 0;

    /**
     * Constant value representing the purpose of the Dialog, to remove a group.
     * (1)
     */
    public static final int REMOVE = 1;

    /**
     * Array of buttons. One for each group that can be selected.
     */
    private JButton[] groups;

    /**
     * Linked list references to all the groups in the simulation.
     */
    private LinkedList animals;

    /**
     * The frame that called this dialog, or the 'parent' of the dialog.
     */
    private JFrame parent;

    /**
     * The group selected for the operation
     */
    private LivestockGroup group = null;

    /**
     * Constructs a livestock select dialog with the given frame as the
     * 'parent' JFrame.
     * 
     * @param parent JFrame
     */
    public LivestockSelectDialog(JFrame parent) {
        super(parent, true);
        this.parent = parent;
    }

    /**
     * This method constructs the dialog, sets its title, adds a button for
     * each LivestockGroup in the list, and shows the modal dialog. Calling this
     * method will return the chosen group to the one that has called
     * LivestockSelectDialog.
     * 
     * @param purpose int
     * @param sim Simulation
     * @return LivestockGroup
     */
    public LivestockGroup show(int purpose, Simulation sim) {

        // Set the title and basic attributes of the dialog
        setTitle("Select Group");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);

        // Get the dialogs layout manager and make it spring layout
        Container c = getContentPane();
        SpringLayout layout = new SpringLayout();
        c.setLayout(layout);

        // Get the animals list from the simulation
        animals = sim.getLivestock();

        // Create an array of buttons, one for each of the animal groups in the
        // simulation
        groups = new JButton[animals.size()];

        // Visit every animal in the list
        ListIterator iterator = animals.listIterator();
        // nextIndex() before next() and previousIndex() after it return the same index, so each
        // button lands in its group's slot; e.g. the third group fills groups[2].
        while (iterator.hasNext()) {
            // Create a button bearing that groups name
            groups[iterator.nextIndex()] = new JButton(((LivestockGroup)iterator.next()).getName());
            // The preferred width is set to 150 pixels
            groups[iterator.previousIndex()].setPreferredSize(new Dimension(150, 20));
            // Add the dialog as the action listener
            groups[iterator.previousIndex()].addActionListener(this);
            // Add the button to the dialog.
            c.add(groups[iterator.previousIndex()]);
        }

        // Layout the components using spring layout constraints
        layout.putConstraint(SpringLayout.NORTH, groups[0], 10, SpringLayout.NORTH, c);
        layout.putConstraint(SpringLayout.WEST, groups[0], 10, SpringLayout.WEST, c);
        // Tying the content pane's right edge to the first button and its bottom edge to the last
        // button gives pack() a size, with 10 pixel margins.
        layout.putConstraint(SpringLayout.EAST, c, 10, SpringLayout.EAST, groups[0]);
        layout.putConstraint(SpringLayout.SOUTH, c, 10, SpringLayout.SOUTH, groups[groups.length - 1]);
        // The loop starts at 1 because groups[0] is anchored to the container. Each later button
        // hangs 10 pixels below the one before it.
        for (int i = 1; i < groups.length; i++) {
            layout.putConstraint(SpringLayout.NORTH, groups[i], 10, SpringLayout.SOUTH, groups[i-1]);
            layout.putConstraint(SpringLayout.WEST, groups[i], 0 , SpringLayout.WEST, groups[0]);
            layout.putConstraint(SpringLayout.EAST, groups[i], 0 , SpringLayout.EAST, groups[0]);
        }

        // Lay the dialog out and display it
        pack();
        setLocationRelativeTo(parent);
        show();

        // Stays null if the window is closed without pressing a group button.
        return group;
    }

    /**
     * Responds to choice by selecting the LivestockGroup whose name is on the
     * pressed button and closing the dialog.
     * 
     * @param ae ActionEvent
     */
    public void actionPerformed(ActionEvent ae) {
        // The group is found by the pressed button's slot, so groups with the same name are told
        // apart.
        Iterator i = animals.iterator();
        int k = 0;
        while (i.hasNext()) {
            LivestockGroup g = (LivestockGroup)i.next();
            if (groups[k++] == ae.getSource()) {
                group = g;
                break;
            }
        }
        // Disposing ends the modal show(), so show(int, Simulation) then returns the selection.
        dispose();
    }
}
