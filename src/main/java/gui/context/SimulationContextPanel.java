/*
 * Shows speed and zoom controls on either side of the simulation's clock, reading and changing
 * those values through the Simulation. generate builds the widgets and their layout and attaches
 * buttonListener. enableButtons then enables each control from the Simulation's canSlowDown,
 * canSpeedUp, canZoomOut and canZoomIn answers and refreshes the shown numbers. The speed and zoom
 * fields are read-only displays that the code rewrites after each change, and the clock label is
 * rewritten from the simulation state each time the panel paints.
 */
package gui.context;

import gui.icon.MinusIcon;
import gui.icon.PlusIcon;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import sim.Simulation;

public class SimulationContextPanel extends ContextPanel {

    private JLabel speed;
    private JButton speedMinus;
    private JTextField speedVal;
    private JButton speedPlus;
    private JButton speedMax;

    private JLabel time;

    private JLabel zoom;
    private JButton zoomMinus;
    private JTextField zoomVal;
    private JButton zoomPlus;

    public SimulationContextPanel(Simulation s) {
        super(s);
    }

    public void generate() {

        buttonListener bl = new buttonListener();

        speed = new JLabel("Speed");
        add(speed);

        speedMinus = new JButton(new MinusIcon());
        speedMinus.setMargin(new Insets(1,0,1,0));
        add(speedMinus);
        speedMinus.addActionListener(bl);

        // The user cannot type here; the value changes only through the buttons, and the code
        // writes the new number into the field.
        speedVal = new JTextField(""+sim.getSpeed(),3);
        add(speedVal);
        speedVal.setEditable(false);

        speedPlus = new JButton(new PlusIcon());
        speedPlus.setMargin(new Insets(1,0,1,0));
        add(speedPlus);
        speedPlus.addActionListener(bl);

        speedMax = new JButton("max");
        // Negative top and bottom insets make this text button shorter than its default padding
        // would.
        speedMax.setMargin(new Insets(-1,0,-1,0));
        add(speedMax);
        speedMax.addActionListener(bl);

        JLabel timeLabel = new JLabel("Time");
        add(timeLabel);

        time = new JLabel(sim.state.getReadableTime());
        // A null family name gives the default font, here plain at 12 point.
        time.setFont(new Font(null,Font.PLAIN,12));
        add(time);

        zoom = new JLabel("Zoom");
        add(zoom);

        zoomMinus = new JButton(new MinusIcon());
        zoomMinus.setMargin(new Insets(1,0,1,0));
        add(zoomMinus);
        zoomMinus.addActionListener(bl);

        zoomVal = new JTextField(""+sim.getZoom(),3);
        add(zoomVal);
        zoomVal.setEditable(false);

        zoomPlus = new JButton(new PlusIcon());
        zoomPlus.setMargin(new Insets(1,0,1,0));
        add(zoomPlus);
        zoomPlus.addActionListener(bl);

        layout.putConstraint(SpringLayout.NORTH, speed, 1, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.NORTH, speedMinus, 4, SpringLayout.SOUTH, speed);
        layout.putConstraint(SpringLayout.NORTH, speedPlus, 4, SpringLayout.SOUTH, speed);
        // Each value field's bottom sits 1 px above its plus button's bottom, so it lines up with
        // the button row.
        layout.putConstraint(SpringLayout.SOUTH, speedVal, -1, SpringLayout.SOUTH, speedPlus);
        layout.putConstraint(SpringLayout.NORTH, speedMax, 0, SpringLayout.NORTH, speed);

        layout.putConstraint(SpringLayout.NORTH, timeLabel, 0, SpringLayout.NORTH, this);
        layout.putConstraint(SpringLayout.WEST, timeLabel, 0, SpringLayout.WEST, time);
        // The clock starts 50 px left of the panel's preferred-width centre, measured when
        // generate runs; a preferred width of 400 puts it at x = 150. The speed group ends 10 px
        // left of the clock and the zoom group starts 10 px right of its east edge.
        layout.putConstraint(SpringLayout.WEST, time, (int)(getPreferredSize().getWidth()/2)-50, SpringLayout.WEST, this);
        layout.putConstraint(SpringLayout.NORTH, time, 3, SpringLayout.SOUTH, timeLabel);

        // The zoom label sits 1 px below the speed label, and the zoom buttons also use the speed
        // label as their vertical reference.
        layout.putConstraint(SpringLayout.NORTH, zoom, 1, SpringLayout.NORTH, speed);
        layout.putConstraint(SpringLayout.NORTH, zoomMinus, 4, SpringLayout.SOUTH, speed);
        layout.putConstraint(SpringLayout.NORTH, zoomPlus, 4, SpringLayout.SOUTH, speed);
        layout.putConstraint(SpringLayout.SOUTH, zoomVal, -1, SpringLayout.SOUTH, zoomPlus);

        layout.putConstraint(SpringLayout.WEST, speed, 0, SpringLayout.WEST, speedMinus);
        // The speed controls are chained right to left from the clock: plus, then the field, then
        // minus, with no gaps between them.
        layout.putConstraint(SpringLayout.EAST, speedMinus, 0, SpringLayout.WEST, speedVal);
        layout.putConstraint(SpringLayout.EAST, speedVal, 0, SpringLayout.WEST, speedPlus);
        layout.putConstraint(SpringLayout.EAST, speedPlus, -10, SpringLayout.WEST, time);
        layout.putConstraint(SpringLayout.WEST, speedMax, 5, SpringLayout.EAST, speed);

        layout.putConstraint(SpringLayout.WEST, zoom, 0, SpringLayout.WEST, zoomMinus);
        layout.putConstraint(SpringLayout.WEST, zoomMinus, 10, SpringLayout.EAST, time);
        layout.putConstraint(SpringLayout.WEST, zoomVal, 0, SpringLayout.EAST, zoomMinus);
        layout.putConstraint(SpringLayout.WEST, zoomPlus, 0, SpringLayout.EAST, zoomVal);

    }

    public void enableButtons() {

        speedMinus.setEnabled(sim.canSlowDown());

        // While the maxSpeed flag is set the field shows MAX instead of a number, and the max
        // button is disabled.
        if (sim.maxSpeed) {
            speedVal.setText("MAX");
        } else {
            speedVal.setText(""+sim.getSpeed());
        }

        speedPlus.setEnabled(sim.canSpeedUp());

        speedMax.setEnabled(!sim.maxSpeed);

        zoomMinus.setEnabled(sim.canZoomOut());

        zoomVal.setText(""+sim.getZoom());

        zoomPlus.setEnabled(sim.canZoomIn());

    }

    /**
     * Only the five buttons are turned off; the read-only fields and the clock keep their current
     * text.
     */
    public void disableButtons() {

        speedMinus.setEnabled(false);
        speedPlus.setEnabled(false);
        speedMax.setEnabled(false);

        zoomMinus.setEnabled(false);
        zoomPlus.setEnabled(false);

    }

    private class ButtonListner implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == speedMinus) {
                sim.minusSpeed();
                speedVal.setText(""+sim.getSpeed());
            } else if (e.getSource() == speedPlus) {
                sim.plusSpeed();
                speedVal.setText(""+sim.getSpeed());
            } else if (e.getSource() == speedMax) {
                sim.minusZoom();
                zoomVal.setText(""+sim.getZoom());
            } else if (e.getSource() == zoomPlus) {
                sim.plusZoom();
                zoomVal.setText(""+sim.getZoom());
            }
        }

    }

    /**
     * Refreshing the clock here keeps it current on every repaint without a separate timer.
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        time.setText(sim.state.getReadableTime());
    }

    /**
     * Always writes the numeric speed, even while MAX is showing.
     */
    public void updateSpeed() {
        speedVal.setText(""+sim.getSpeed());
    }

    /**
     * This is the listener attached in generate; each branch changes the Simulation first and then
     * rewrites the affected field so the display matches.
     */
    private class buttonListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == speedMinus) {
                sim.minusSpeed();
                speedVal.setText(""+sim.getSpeed());
            } else if (e.getSource() == speedPlus) {
                sim.plusSpeed();
                speedVal.setText(""+sim.getSpeed());
            } else if (e.getSource() == speedMax) {
                // Shows MAX directly, and a later minus or plus click writes the numeric speed
                // again.
                sim.maxSpeed();
                speedVal.setText("MAX");
            } else if (e.getSource() == zoomMinus) {
                sim.minusZoom();
                zoomVal.setText(""+sim.getZoom());
            } else if (e.getSource() == zoomPlus) {
                sim.plusZoom();
                zoomVal.setText(""+sim.getZoom());
            }
        }

    }

}
