/*
 * A small wait window that shows one message label, plus static helpers that wrap JOptionPane
 * dialogs for notices, yes/no confirmation and errors.
 */
package gui;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SpringLayout;

public class Popup extends JFrame {

    JLabel msg;


    public Popup(String message) {
        this.setTitle("Please Wait...");
        // The close button does nothing; only code can hide this window.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.setResizable(true);

        Container pane = getContentPane();
        SpringLayout layout = new SpringLayout();
        pane.setLayout(layout);

        msg = new JLabel(message);
        pane.add(msg);

        // The label sits 20 pixels from the top and left edges, and the pane ends 20 pixels past
        // the label on the right and bottom. pack therefore sizes the window to the text plus this
        // margin.
        layout.putConstraint(SpringLayout.NORTH, msg, 20, "North", pane);
        layout.putConstraint(SpringLayout.WEST, msg, 20, "West", pane);
        layout.putConstraint(SpringLayout.EAST, pane, 20, "East", msg);
        layout.putConstraint(SpringLayout.SOUTH, pane, 20, "South", msg);

        this.pack();
        this.setLocationRelativeTo(null);
        this.setVisible(true);
        System.out.println("DONE");
    }

    public static void inform(String msg) {
        JOptionPane.showMessageDialog(null,msg);
    }

    public static boolean verify(String msg) {
        int option = JOptionPane.showConfirmDialog(null,msg,"Confirm",JOptionPane.YES_NO_OPTION);
        // 0 is JOptionPane.YES_OPTION, so only Yes returns true. No, or closing the dialog,
        // returns false.
        return option == 0;
    }

    public static void error(String msg) {
        JOptionPane.showMessageDialog(null,msg,"Error",JOptionPane.ERROR_MESSAGE);
    }

    public void setMessage(String message) {
        msg.setText(message);
        // Changing the text does not repack, so longer text may not fit the current size.
        this.repaint();
    }
}
