package gui.context;

import gui.Popup;

import java.awt.Choice;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import sim.Simulation;
import sim.livestock.Animal;
import sim.livestock.LivestockGroup;

/**
 * This modal dialog interactively creates a new LivestockGroup according to
 * user input. The animals type and physiological state are chosen from drop
 * down lists and the group size is entered in a text field. The class
 * implements ActionListener, ItemListner and KeyListener so that when a button
 * is pressed, a list selection is made and a key is pressed, the listener
 * object can interpret each one and take the appropriate action. The dialog
 * passes the new LivestockGroup back to the calling method.
 * 
 */
public class LivestockAddDialog extends JDialog implements ActionListener, ItemListener,
        KeyListener {

    /**
     * The simulation that is running.
     */
    private Simulation sim;

    /**
     * The Frame that called or 'parented' the dialog.
     */
    private JFrame parent;

    /**
     * Text field where the user enters the quantity of animals desired.
     */
    private JTextField qtyValue;

    /**
     * Text field where the user enters the name of the group.
     */
    private JTextField nameValue;

    /**
     * Creates the animals when pressed.
     */
    private JButton doButton;

    /**
     * Closes the dialog when pressed.
     */
    private JButton cancelButton;

    /**
     * Allows the user to select the type of animals desired from a drop down
     * list.
     */
    private Choice typeList;
    
    /**
     * Allows the user to select the physiological state of the animal from a
     * drop down list.
     */
    private Choice stateList;

    /**
     * The type of animals currently selected.
     * 0 = Cows 1 = Sheep 2 = Horses
     */
    private int currentType = Animal.SHEEP;

    /**
     * The physiological state of the animals currently selected.
     * 0 = Early Growth 1 = Late Growth 2 = Pregnant 3 = Lactating 4 = Adult
     */
    private int currentState = Animal.STATE_EARLY;

    /**
     * The quantity of animals in the group currently inputed.
     */
    private int num = 0;

    /**
     * The LivestockGroup that the dialog is creating.
     */
    private LivestockGroup group = null;

    /**
     * Constructs a new add livestock dialog with the given 'parent' frame.
     * 
     * @param parent JFrame
     */
    public LivestockAddDialog(JFrame parent) {
        // true makes the dialog modal, which is what lets show(Simulation) block and then return
        // the result.
        super(parent, true);
        this.parent = parent;
    }

    /**
     * Generates and lays out the dialog's components. This method is called
     * immediately and then the dialog is made visible, so the method is not
     * returned to until the dialog ends. At this time, the LivestockGroup is
     * returned.
     * 
     * @param sim Simulation
     * @return LivestockGroup
     */
    public LivestockGroup show(Simulation sim) {

        this.sim = sim;

        // Turn the dialog into a Add Group dialog
        setTitle("Add Group");
        // Closing the window disposes the dialog and ends the modal wait. group is then still
        // null, so the caller gets null back.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);

        // Get the dialog's layout, which will be the spring layout
        Container c = getContentPane();
        SpringLayout layout = new SpringLayout();
        c.setLayout(layout);

        // Create the Name label
        JLabel nameLabel = new JLabel("Name:");
        c.add(nameLabel);

        // Create name text field with which, the user enters text
        nameValue = new JTextField("Untitled", 10);
        c.add(nameValue);

        // Create the Type label
        JLabel typeLabel = new JLabel("Type:");
        c.add(typeLabel);

        // Create the types drop down list
        typeList = new Choice();
        c.add(typeList);
        typeList.setFont(new Font("SansSerif", Font.PLAIN, 10));
        // Sheep is added first and is therefore the initial selection. currentType starts at 1 to
        // match it, since no item event fires for the default choice.
        typeList.add("Sheep");
        typeList.add("Cows");
        typeList.add("Horses");
        typeList.addItemListener(this);

        // Create the Physiological State Label
        JLabel stateLabel = new JLabel("Physological State:");
        c.add(stateLabel);

        // Create the physiological states drop down list
        stateList = new Choice();
        c.add(stateList);
        stateList.setFont(new Font("SansSerif", Font.PLAIN, 10));
        // Early Growth is the first entry and so the initial selection, which matches the starting
        // currentState of 0.
        stateList.add("Early Growth");
        stateList.add("Late Growth");
        stateList.add("Pregnant");
        stateList.add("Lactating");
        stateList.add("Adult");
        stateList.addItemListener(this);

        // Create Quantity label
        JLabel qtyLabel = new JLabel("Size:");
        c.add(qtyLabel);

        // create Quantity text field
        qtyValue = new JTextField("", 4);
        // Empty at first, so num stays 0 and Place refuses to create a group until a non-zero size
        // is entered.
        c.add(qtyValue);
        qtyValue.addKeyListener(this);

        // Create the "Place Animals" button
        doButton = new JButton("Place");
        c.add(doButton);
        doButton.addActionListener(this);

        // Create the "Cancel" Dialog button
        cancelButton = new JButton("Cancel");
        c.add(cancelButton);
        cancelButton.addActionListener(this);

        // Lay out the components using springs to ensure proper layout facing
        // the user
        layout.putConstraint(SpringLayout.NORTH, nameLabel, 10, SpringLayout.NORTH, c);
        layout.putConstraint(SpringLayout.WEST, nameLabel, 10, SpringLayout.WEST, c);
        // Tying the content pane's right edge to the name field and its bottom edge to Cancel
        // gives pack() a size, with 10 pixel margins.
        layout.putConstraint(SpringLayout.EAST, c, 10, SpringLayout.EAST, nameValue);
        layout.putConstraint(SpringLayout.SOUTH, c, 10, SpringLayout.SOUTH, cancelButton);
        // The negative offsets (-2 for text fields, -5 for lists) lift each control slightly above
        // the top of its label.
        layout.putConstraint(SpringLayout.NORTH, nameValue, -2, SpringLayout.NORTH, nameLabel);
        layout.putConstraint(SpringLayout.WEST, nameValue, 10, SpringLayout.EAST, nameLabel);
        layout.putConstraint(SpringLayout.NORTH, typeLabel, 20, SpringLayout.SOUTH, nameLabel);
        layout.putConstraint(SpringLayout.WEST, typeLabel, 0, SpringLayout.WEST, nameLabel);
        layout.putConstraint(SpringLayout.NORTH, typeList, -5, SpringLayout.NORTH, typeLabel);
        layout.putConstraint(SpringLayout.WEST, typeList, 0, SpringLayout.WEST, nameValue);
        layout.putConstraint(SpringLayout.NORTH, stateLabel, 20, SpringLayout.SOUTH, typeLabel);
        layout.putConstraint(SpringLayout.WEST, stateLabel, 0, SpringLayout.WEST, nameLabel);
        layout.putConstraint(SpringLayout.NORTH, stateList, -5, SpringLayout.NORTH, stateLabel);
        layout.putConstraint(SpringLayout.WEST, stateList, 0, SpringLayout.WEST, nameValue);
        layout.putConstraint(SpringLayout.NORTH, qtyLabel, 20, SpringLayout.SOUTH, stateLabel);
        layout.putConstraint(SpringLayout.WEST, qtyLabel, 0, SpringLayout.WEST, typeLabel);
        layout.putConstraint(SpringLayout.NORTH, qtyValue, -2, SpringLayout.NORTH, qtyLabel);
        layout.putConstraint(SpringLayout.WEST, qtyValue, 0, SpringLayout.WEST, nameValue);
        layout.putConstraint(SpringLayout.NORTH, cancelButton, 20, SpringLayout.SOUTH, qtyLabel);
        layout.putConstraint(SpringLayout.EAST, cancelButton, 0, SpringLayout.EAST, nameValue);
        layout.putConstraint(SpringLayout.NORTH, doButton, 0, SpringLayout.NORTH, cancelButton);
        // Place sits 10 pixels left of Cancel, and Cancel's right edge lines up with the name
        // field's.
        layout.putConstraint(SpringLayout.EAST, doButton, -10, SpringLayout.WEST, cancelButton);

        // Lay the dialog out
        pack();
        setLocationRelativeTo(parent);

        // Show the empty dialog, which will NOT be returned to until it enters
        // a disposed state.
        show();

        // null when the dialog was cancelled or closed; otherwise the group built in
        // actionPerformed.
        return group;
    }

    /**
     * Responds to the dialog's buttons. If the place button was clicked with a
     * quantity entered, it creates a new group from the data entered and closes
     * the dialog; without a quantity the user is informed and the dialog stays
     * open. If the cancel button was clicked, the dialog closes and no group is
     * created.
     * 
     * @param ae ActionEvent
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == doButton) {
            // The field is re-read just before the check, so num is current even if no key event
            // has updated it.
            checkText();
            // Zero covers an empty field, text that is not a number, negative values and values too
            // large for an int, because checkText() turns all of these into 0.
            if (num == 0) {
                Popup.inform("An animal group must contain at least one animal.");
            } else {
                // This is the only place a group is created. It takes the name text as typed and
                // the type and state codes currently selected.
                group = new LivestockGroup(sim, nameValue.getText(), currentType, currentState, num);
                dispose();
            }
        }

        // A separate test from the one above; an event's source can match at most one of the two
        // buttons.
        if (ae.getSource() == cancelButton) {
            dispose();
        }
    }

    /**
     * Registers a change in the type or physiological state of the animals
     * desired and changes them accordingly.
     * 
     * @param ie ItemEvent
     */
    public void itemStateChanged(ItemEvent ie) {
        // Items are matched by text, not position, because the list order (Sheep, Cows, Horses)
        // differs from the type codes (Cows 0, Sheep 1, Horses 2). These strings must stay
        // identical to the ones added in show().
        if (ie.getSource() == typeList) {
            String s = (String)ie.getItem();
            if (s.equals("Sheep")) {
                currentType = Animal.SHEEP;
            }
            if (s.equals("Cows")) {
                currentType = Animal.COW;
            }
            if (s.equals("Horses")) {
                currentType = Animal.HORSE;
            }
        } else if (ie.getSource() == stateList) {
            // Here the list order and the codes coincide, but matching is still done by text.
            String s = (String)ie.getItem();
            if (s.equals("Early Growth")) {
                currentState = Animal.STATE_EARLY;
            }
            if (s.equals("Late Growth")) {
                currentState = Animal.STATE_LATE;
            }
            if (s.equals("Pregnant")) {
                currentState = Animal.STATE_PREGNANT;
            }
            if (s.equals("Lactating")) {
                currentState = Animal.STATE_LACTATING;
            }
            if (s.equals("Adult")) {
                currentState = Animal.STATE_ADULT;
            }
        }
    }

    /**
     * Checks the contents of qtyValue at the time of the key press.
     * 
     * @param ke KeyEvent
     */
    public void keyPressed(KeyEvent ke) {
        checkText();
    }

    /**
     * Checks the contents of qtyValue at the time of the key release.
     * 
     * @param ke KeyEvent
     */
    public void keyReleased(KeyEvent ke) {
        // In Swing, keyReleased arrives after the character has been inserted into the field, so
        // this call sees the final text.
        checkText();
    }

    /**
     * Checks the contents of qtyValue at the time of the key type.
     * 
     * @param ke KeyEvent
     */
    public void keyTyped(KeyEvent ke) {
        checkText();
    }

    /**
     * Updates the local variable num to the value entered in the text field,
     * and ensures that the text field does not contain an invalid value (0).
     */
    public void checkText() {
        // Empty, unparseable or negative text gives 0 and clears the field. Any other value is
        // written back in integer form, e.g. "007" becomes "7", and "0" is cleared.
        String s = qtyValue.getText();
        if (s != null && !s.equals("")) {
            try {
                num = Integer.parseInt(s);
            } catch (NumberFormatException nfe) {
                num = 0;
            }
        } else {
            num = 0;
        }
        if (num <= 0) {
            // Clearing the field rather than showing "0" keeps it empty whenever the size is
            // invalid, negative sizes included. Text is only rewritten when it changes, so a
            // selection being typed over stays.
            num = 0;
            if (!s.equals("")) qtyValue.setText("");
        } else if (!s.equals("" + num)) {
            qtyValue.setText("" + num);
        }
    }

}
