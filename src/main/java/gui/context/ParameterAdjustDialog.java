/*
 * Lets the user edit the simulation's four environment values (rainfall, temperature, radiation
 * and evapo-transpiration) in a non-modal dialog. show reads the current values from the
 * Simulation into text fields, lays them out and displays the dialog. Pressing OK runs valuesOK,
 * which parses and range-checks each field into the double fields, and the values are written back
 * to the Simulation only when all four pass. OK (after a successful check), Cancel and closing by
 * the title bar each dispose the dialog and set the Simulation back to MODE_SIMULATE. show must
 * run before any button event, because it sets sim and creates the buttons the listener compares
 * against.
 */
package gui.context;

import gui.Popup;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import sim.Simulation;

public class ParameterAdjustDialog extends JDialog implements ActionListener {

    /**
     * Set by show; this is the Simulation whose values fill the fields and receive the new ones on
     * OK.
     */
    private Simulation sim;
    /**
     * Used only to centre the dialog over it in show.
     */
    private JFrame parent;

    private JButton doButton;
    private JButton cancelButton;

    private JTextField rainValue;
    private JTextField tempValue;
    private JTextField photoValue;
    private JTextField transValue;

    /**
     * Hold the results of valuesOK; they reach the Simulation only after all four checks pass, so
     * after a failed check the earlier ones stay parsed here but are not applied.
     */
    private double rainfall;
    private double temperature;
    private double radiation;
    private double transpiration;

    public ParameterAdjustDialog(JFrame p) {

        // false makes the dialog non-modal, so the parent frame stays usable while it is open.
        super(p,false);
        parent = p;

    }

    public void show(Simulation s) {

        sim = s;

        setTitle("Environment Settings");
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Closing by the title bar does what Cancel does.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // doClick fires actionPerformed with cancelButton as the source, so the dialog is
                // disposed and the mode reset exactly as a Cancel press would.
                cancelButton.doClick();
            }
        });
        setResizable(false);

        Container window = getContentPane();
        SpringLayout layout = new SpringLayout();
        window.setLayout(layout);

        JLabel rainLABEL = new JLabel("Daily Rainfall [0mm - 500mm]");
        window.add(rainLABEL);
        // Each field starts with the Simulation's current value turned into text by concatenation;
        // a rainfall of 12.5 shows as "12.5".
        rainValue = new JTextField(""+s.getRainfall(),10);
        window.add(rainValue);

        JLabel tempLABEL = new JLabel("Temperature [0°C - 50°C ]");
        window.add(tempLABEL);
        tempValue = new JTextField(""+s.getTemperature(),10);
        window.add(tempValue);

        JLabel photoLABEL = new JLabel("Photosynthetic Radiation [0MJ/m² - 60MJ/m²]");
        window.add(photoLABEL);
        photoValue = new JTextField(""+s.getRadiation(),10);
        window.add(photoValue);

        JLabel transLABEL = new JLabel("Potential Evapo-Transpiration [0mm - 250mm]");
        window.add(transLABEL);
        transValue = new JTextField(""+s.getTranspiration(),10);
        window.add(transValue);

        doButton = new JButton("OK");
        window.add(doButton);
        doButton.addActionListener(this);

        cancelButton = new JButton("Cancel");
        window.add(cancelButton);
        cancelButton.addActionListener(this);

        layout.putConstraint(SpringLayout.NORTH, rainLABEL, 10, SpringLayout.NORTH, window);
        layout.putConstraint(SpringLayout.WEST, rainLABEL, 10, SpringLayout.WEST, window);
        // Tying the content pane's east and south edges to transValue and cancelButton gives the
        // layout a size 10 px past the value column and the buttons, which pack then uses.
        layout.putConstraint(SpringLayout.EAST, window, 10, SpringLayout.EAST, transValue);
        layout.putConstraint(SpringLayout.SOUTH, window, 10, SpringLayout.SOUTH, cancelButton);

        // Every text field sits 2 px above its label's top and 10 px right of transLABEL's east
        // edge, so all four fields share one column whose left edge follows that label.
        layout.putConstraint(SpringLayout.NORTH, rainValue, -2, SpringLayout.NORTH, rainLABEL);
        layout.putConstraint(SpringLayout.WEST, rainValue, 10, SpringLayout.EAST, transLABEL);

        layout.putConstraint(SpringLayout.NORTH, tempLABEL, 20, SpringLayout.SOUTH, rainLABEL);
        layout.putConstraint(SpringLayout.WEST, tempLABEL, 0, SpringLayout.WEST, rainLABEL);
        layout.putConstraint(SpringLayout.NORTH, tempValue, -2, SpringLayout.NORTH, tempLABEL);
        layout.putConstraint(SpringLayout.WEST, tempValue, 10, SpringLayout.EAST, transLABEL);

        layout.putConstraint(SpringLayout.NORTH, photoLABEL, 20, SpringLayout.SOUTH, tempLABEL);
        layout.putConstraint(SpringLayout.WEST, photoLABEL, 0, SpringLayout.WEST, rainLABEL);
        layout.putConstraint(SpringLayout.NORTH, photoValue, -2, SpringLayout.NORTH, photoLABEL);
        layout.putConstraint(SpringLayout.WEST, photoValue, 10, SpringLayout.EAST, transLABEL);

        layout.putConstraint(SpringLayout.NORTH, transLABEL, 20, SpringLayout.SOUTH, photoLABEL);
        layout.putConstraint(SpringLayout.WEST, transLABEL, 0, SpringLayout.WEST, rainLABEL);
        layout.putConstraint(SpringLayout.NORTH, transValue, -2, SpringLayout.NORTH, transLABEL);
        layout.putConstraint(SpringLayout.WEST, transValue, 10, SpringLayout.EAST, transLABEL);

        // Cancel is right-aligned with the value column, and OK sits 10 px to its left on the same
        // top line.
        layout.putConstraint(SpringLayout.NORTH, cancelButton, 20, SpringLayout.SOUTH, transLABEL);
        layout.putConstraint(SpringLayout.EAST, cancelButton, 0, SpringLayout.EAST, transValue);
        layout.putConstraint(SpringLayout.NORTH, doButton, 0, SpringLayout.NORTH, cancelButton);
        layout.putConstraint(SpringLayout.EAST, doButton, -10, SpringLayout.WEST, cancelButton);


        // pack has to follow the constraints so their computed size is used, and centring on the
        // parent needs that final size.
        pack();
        this.setLocationRelativeTo(parent);
        // The no-argument show inherited from Dialog displays the window; it is a different
        // overload from this method.
        this.show();

    }

    public void actionPerformed(ActionEvent e) {
        // When valuesOK fails it has already shown a popup, and the dialog stays open with its
        // text unchanged so the user can correct the entry.
        if ((e.getSource() == doButton) && valuesOK()) {
            sim.setRainfall(rainfall);
            sim.setTemperature(temperature);
            sim.setRadiation(radiation);
            sim.setTranspiration(transpiration);
            this.dispose();
            sim.setMode(Simulation.MODE_SIMULATE);
        }
        if (e.getSource() == cancelButton) {
            this.dispose();
            sim.setMode(Simulation.MODE_SIMULATE);
        }
    }

    /**
     * Checks rainfall, temperature, radiation and transpiration in that order and stops at the
     * first problem, showing one message for it. Bounds are inclusive: a rainfall of "500" passes,
     * "500.5" fails the range check and "abc" fails parsing.
     */
    public boolean valuesOK() {

        try {
            rainfall = Double.parseDouble(rainValue.getText());
        } catch (NumberFormatException e) {
            Popup.inform("The rainfall value must be a number.");
            return false;
        }
        if (rainfall<0 || rainfall>500) {
            Popup.inform("The rainfall value must be between 0 and 500");
            return false;
        }

        try {
            temperature = Double.parseDouble(tempValue.getText());
        } catch (NumberFormatException e) {
            Popup.inform("The temperature value must be a number.");
            return false;
        }
        if (temperature<0 || temperature>50) {
            Popup.inform("The temperature value must be between 0 and 50");
            return false;
        }

        try {
            radiation = Double.parseDouble(photoValue.getText());
        } catch (NumberFormatException e) {
            Popup.inform("The value for photosynthetic radiation must be a number.");
            return false;
        }
        if (radiation<0 || radiation>60) {
            Popup.inform("The value for photosynthetic radiation must be between 0 and 60");
            return false;
        }

        try {
            transpiration = Double.parseDouble(transValue.getText());
        } catch (NumberFormatException e) {
            Popup.inform("The value for potential evapo-transpiration must be a number.");
            return false;
        }
        if (transpiration<0 || transpiration>250) {
            Popup.inform("The value for potential evapo-transpiration must be between 0 and 250");
            return false;
        }

        return true;
    }

}
