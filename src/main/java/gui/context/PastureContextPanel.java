/*
 * Builds a row of three label-and-button groups, Field, Gate and Water, each with a plus and a
 * minus button, in the SpringLayout inherited from ContextPanel. generate must run first, because
 * it creates the buttons that enableButtons, disableButtons and the listener use. A click switches
 * the Simulation into the matching pasture add or remove mode. enableButtons allows each button
 * only when the Simulation reports there is something for it to act on.
 */
package gui.context;

import gui.icon.MinusIcon;
import gui.icon.PlusIcon;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SpringLayout;

import sim.Simulation;

public class PastureContextPanel extends ContextPanel {

    JButton addField;
    JButton removeField;

    JButton addGate;
    JButton removeGate;

    JButton addWater;
    JButton removeWater;

    public PastureContextPanel(Simulation s) {
        super(s);
    }

    public void generate() {

        // One listener serves all six buttons and tells them apart by source identity.
        ButtonListner bl = new ButtonListner();

        JLabel addFieldLabel = new JLabel("Field");
        add(addFieldLabel);
        addField = new JButton(new PlusIcon());
        // The insets leave 1 px above and below the icon and none at the sides, keeping the
        // buttons narrow.
        addField.setMargin(new Insets(1,0,1,0));
        add(addField);
        addField.addActionListener(bl);

        removeField = new JButton(new MinusIcon());
        removeField.setMargin(new Insets(1,0,1,0));
        add(removeField);
        removeField.addActionListener(bl);

        JLabel addGateLabel = new JLabel("Gate");
        add(addGateLabel);
        addGate = new JButton(new PlusIcon());
        addGate.setMargin(new Insets(1,0,1,0));
        add(addGate);
        addGate.addActionListener(bl);

        removeGate = new JButton(new MinusIcon());
        removeGate.setMargin(new Insets(1,0,1,0));
        add(removeGate);
        removeGate.addActionListener(bl);

        JLabel addWaterLabel = new JLabel("Water");
        add(addWaterLabel);
        addWater = new JButton(new PlusIcon());
        addWater.setMargin(new Insets(1,0,1,0));
        add(addWater);
        addWater.addActionListener(bl);

        removeWater = new JButton(new MinusIcon());
        removeWater.setMargin(new Insets(1,0,1,0));
        add(removeWater);
        removeWater.addActionListener(bl);

        // All three labels share the panel's top edge, and each pair of buttons sits 3 px below
        // its own label.
        layout.putConstraint(SpringLayout.NORTH, addFieldLabel, 0, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.NORTH, addGateLabel, 0, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.NORTH, addWaterLabel, 0, SpringLayout.NORTH, this);

        layout.putConstraint(SpringLayout.NORTH, addField, 3, SpringLayout.SOUTH, addFieldLabel);
        layout.putConstraint(SpringLayout.NORTH, removeField, 3, SpringLayout.SOUTH, addFieldLabel);

        layout.putConstraint(SpringLayout.NORTH, addGate, 3, SpringLayout.SOUTH, addGateLabel);
        layout.putConstraint(SpringLayout.NORTH, removeGate, 3, SpringLayout.SOUTH, addGateLabel);

        layout.putConstraint(SpringLayout.NORTH, addWater, 3, SpringLayout.SOUTH, addWaterLabel);
        layout.putConstraint(SpringLayout.NORTH, removeWater, 3 , SpringLayout.SOUTH, addWaterLabel);

        // Each label's left edge follows its plus button, so the labels move with the horizontal
        // chain placed below.
        layout.putConstraint(SpringLayout.WEST, addFieldLabel, 0, SpringLayout.WEST, addField);
        layout.putConstraint(SpringLayout.WEST, addGateLabel, 0, SpringLayout.WEST, addGate);
        layout.putConstraint(SpringLayout.WEST, addWaterLabel, 0, SpringLayout.WEST, addWater);

        layout.putConstraint(SpringLayout.EAST, addField, -3, SpringLayout.WEST, removeField);

        // The horizontal chain hangs off addGate: removeField ends 20 px left of it and addField 3
        // px left of removeField, while removeGate, addWater and removeWater are placed rightward
        // with gaps of 3, 20 and 3 px.
        layout.putConstraint(SpringLayout.EAST, removeField, -20, SpringLayout.WEST, addGate);

        // addGate's right edge sits half the preferred width plus 2 px in from the panel's right
        // edge, using the preferred size at the moment generate runs. With a preferred width of
        // 400 it sits 202 px in, which on a 400 px wide panel is 2 px left of the centre.
        layout.putConstraint(SpringLayout.EAST, addGate, -(int)(getPreferredSize().getWidth()/2)-2, SpringLayout.EAST, this);
        layout.putConstraint(SpringLayout.WEST, removeGate, 3, SpringLayout.EAST, addGate);

        layout.putConstraint(SpringLayout.WEST, addWater, 20, SpringLayout.EAST, removeGate);
        layout.putConstraint(SpringLayout.WEST, removeWater, 3, SpringLayout.EAST, addWater);

    }

    public void enableButtons() {
        addField.setEnabled(true);

        // Removing a field and adding a gate both need at least one field, while adding a field or
        // water is always allowed here.
        removeField.setEnabled(sim.hasFields());

        addGate.setEnabled(sim.hasFields());

        removeGate.setEnabled(sim.hasGates());

        addWater.setEnabled(true);

        removeWater.setEnabled(sim.hasWater());

    }

    /**
     * Turns every button off, including the two that enableButtons always turns on.
     */
    public void disableButtons() {

        addField.setEnabled(false);
        removeField.setEnabled(false);

        addGate.setEnabled(false);

        removeGate.setEnabled(false);

        addWater.setEnabled(false);
        removeWater.setEnabled(false);

    }

    private class ButtonListner implements ActionListener {

        /**
         * Only the six buttons are matched; an event from any other source changes nothing.
         */
        public void actionPerformed(ActionEvent e) {
             if (e.getSource() == addField) {
                 sim.setMode(Simulation.MODE_PASTURE_ADD_FIELD);
             } else if (e.getSource() == removeField) {
                 sim.setMode(Simulation.MODE_PASTURE_REMOVE_FIELD);
             } else if (e.getSource() == addGate) {
                 sim.setMode(Simulation.MODE_PASTURE_ADD_GATE);
             } else if (e.getSource() == removeGate) {
                 sim.setMode(Simulation.MODE_PASTURE_REMOVE_GATE);
             } else if (e.getSource() == addWater) {
                 sim.setMode(Simulation.MODE_PASTURE_ADD_WATER);
             } else if (e.getSource() == removeWater) {
                 sim.setMode(Simulation.MODE_PASTURE_REMOVE_WATER);
             }
        }

    }

}
