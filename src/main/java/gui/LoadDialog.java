/*
 * A modal "please wait" dialog. Its constructor starts a worker thread that updates the status
 * label on the event dispatch thread, then shows the dialog and blocks until the dialog is closed.
 * main builds a test frame whose button opens one.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LoadDialog extends JDialog {
    
    JLabel statusLbl;
    
    public LoadDialog(JFrame parent) {
        
        super(parent);
        
        setTitle("Loadinig ");
        
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        
        panel.add(new JLabel("Please Wait"), BorderLayout.NORTH);
        statusLbl = new JLabel("Counter =     ");
        panel.add(statusLbl, BorderLayout.SOUTH);
        
        setContentPane(panel);
        
        pack();
        // The worker passes the label change to the event dispatch thread through invokeAndWait,
        // because Swing components are changed on that thread. The modal dialog keeps dispatching
        // events, so the call can complete while the dialog is open.
        Runnable work = new Runnable() {
            public void run() {
                // update the status label on the event dispatch thread
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            statusLbl.setText("please wait");
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        
        setModal(true);
        Thread t = new Thread(work);
        t.start();
        
        setLocationRelativeTo(parent);
        // Because the dialog is modal, this call does not return until the dialog is closed, so
        // the constructor blocks whoever created it.
        setVisible(true);
    }
    
    /* testing */

    public static void main(String args[]) throws Exception {
    	try {
            // If the system look and feel cannot be set, the failure is ignored and the default
            // one is kept.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }
    	final JFrame f = new JFrame("Threaded Dialog");
    	JPanel panel = new JPanel();
    	JButton button = new JButton("Load");
    	panel.add(button);
    	button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                new LoadDialog(f);
            }
        });
    
    	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	f.setContentPane(panel);
    	f.pack();
    	f.setLocationRelativeTo(null);
    	f.setVisible(true);
    }    
}
