/*
 * Builds the form panel that sits beside the file chooser when a new simulation is started,
 * holding a name field and two numeric fields for pasture area and save interval. The numeric
 * fields are parsed once in the constructor and again on every key event. Each parse cleans the
 * field text and caches the number, so the getters only read cached values. Text that is not a
 * positive integer is cleared and cached as 0 or a negative number.
 */
package gui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**  this class is used for getting the user input on the area dialog **/
public class AreaChooser extends JPanel implements KeyListener {

    /**
     * Only areaField and saveField have this panel as key listener; nameField is read as raw text
     * when asked.
     */
    private JTextField areaField, nameField, saveField;
    /**
     * Both start at 0, and the constructor's parseText calls then set them to 50000 and 168 from
     * the default field text.
     */
    private int chosenRate, chosenArea = 0;
    
    public AreaChooser() {
        
        /* general settings */
        SpringLayout lay = new SpringLayout();
        this.setLayout(lay);
        
        JLabel nameLabel = new JLabel("Simulation Name");
        this.add(nameLabel);
        nameField = new JTextField("untitled.psm", 10);
        this.add(nameField);
        
        /* pasture area field */
        JLabel areaLabel = new JLabel("Pasture Area [m"+(char)0xB2+"]");
        this.add(areaLabel);
        
        areaField = new JTextField("50000", 10);
        this.add(areaField);
        // Parsing here, before any key event, means the getters return the default values if the
        // user never edits the field.
        parseText(areaField);
        areaField.addKeyListener(this);

        JLabel intervalLabel = new JLabel("Save Interval [hr]");
        this.add(intervalLabel);
        
        saveField = new JTextField("168", 10);
        this.add(saveField);
        parseText(saveField);
        saveField.addKeyListener(this);
        
        /* Layout the fields and labels */
        
        lay.putConstraint(SpringLayout.EAST, this, 10, SpringLayout.EAST, intervalLabel);     
        
        lay.putConstraint(SpringLayout.NORTH, this, 5, SpringLayout.NORTH, nameLabel);     
        lay.putConstraint(SpringLayout.WEST, nameLabel, 10, SpringLayout.WEST, this);     
        
        lay.putConstraint(SpringLayout.NORTH, nameField, 4, SpringLayout.SOUTH, nameLabel);     
        lay.putConstraint(SpringLayout.WEST, nameField, 10, SpringLayout.WEST, this);     
        
        lay.putConstraint(SpringLayout.NORTH, areaLabel, 15, SpringLayout.SOUTH, nameField);     
        lay.putConstraint(SpringLayout.WEST, areaLabel, 10, SpringLayout.WEST, this);     
        
        lay.putConstraint(SpringLayout.NORTH, areaField, 4, SpringLayout.SOUTH, areaLabel);     
        lay.putConstraint(SpringLayout.WEST, areaField, 10, SpringLayout.WEST, this);     

        lay.putConstraint(SpringLayout.NORTH, intervalLabel, 15, SpringLayout.SOUTH, areaField);     
        lay.putConstraint(SpringLayout.WEST, intervalLabel, 10, SpringLayout.WEST, this);     

        lay.putConstraint(SpringLayout.NORTH, saveField, 4, SpringLayout.SOUTH, intervalLabel);     
        lay.putConstraint(SpringLayout.WEST, saveField, 10, SpringLayout.WEST, this);     
        
    }
    
    /** 
     * returns the chosen name . This should not be invoked until the dialog is closed and the user has chosen a file 
     */
    public String getChosenName() {
        return nameField.getText();
    }
    public int getChosenArea() {
        return chosenArea;
    }
    public int getChosenRate() {
        return chosenRate;
    }
    
    /* key events, implements KeyListener */
    
    public void keyPressed(KeyEvent e) {
        // Parsing on press, type and release means the release event sees the text after the
        // keystroke has been applied to the field.
        parseText( (JTextField) e.getSource() );
    }    
    public void keyReleased(KeyEvent e) {
        parseText( (JTextField) e.getSource() );
    }
    public void keyTyped(KeyEvent e) {
        parseText( (JTextField) e.getSource() );
    }
    
    
    private void parseText(JTextField f) {
        
        String str = f.getText();
        // Empty text gives 0 and non-integer text gives -1. For example "0050" parses to 50 and
        // the field is rewritten as "50", while "abc" gives -1 and "-5" gives -5, and both of
        // those clear the field.
        int n = -1;
        
        if (str==null || str.equals("")) {
            n = 0;
        } else {
            
            try {
                n = Integer.parseInt(str);        
            } catch (NumberFormatException e) {
                n = -1; // the string is not a valid number 
            }
            
        }
        
        // The text is only rewritten when it changes, so a selection or caret being typed over
        // stays where it is.
        if (n<=0) {
            if (!str.equals("")) f.setText("");
        } else if (!str.equals(""+n)) {
            f.setText(""+n);
        }
        
        // Any field other than areaField is treated as saveField. The cached value is n even when
        // the text was cleared, so a getter can return 0 or a negative number.
        if (f==areaField) {
            chosenArea = n;
        } else {
            chosenRate = n;
        }
        
    }

    
}
