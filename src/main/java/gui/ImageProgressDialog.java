/*
 * A non-resizable frame holding only a progress bar, which moves when the frame is passed as the
 * ImageObserver of an image being loaded. It is shown unless PastureSim.textOnly is set.
 */
package gui;

import java.awt.Container;
import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;

import main.PastureSim;

/** this class is just a frame with a progress bar to display the loading on the image */
public class ImageProgressDialog extends JFrame implements ImageObserver {
    
    public JProgressBar progress;
    
    public ImageProgressDialog() {
        
        /* general setup */
        setTitle("Loading Image...");
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setResizable(false);
        
        /* context setup */
        Container con = getContentPane();
        SpringLayout sl = new SpringLayout();
        con.setLayout(sl);
        
        progress = new JProgressBar();
        con.add(progress);
        
        sl.putConstraint(SpringLayout.NORTH, progress, 10, SpringLayout.NORTH, con);
        sl.putConstraint(SpringLayout.WEST, progress, 10, SpringLayout.WEST, con);
        // Tying the content pane's east and south edges to the bar lets pack() size the frame to
        // the bar plus a 10-pixel margin.
        sl.putConstraint(SpringLayout.EAST, con, 10, SpringLayout.EAST, progress);
        sl.putConstraint(SpringLayout.SOUTH, con, 10, SpringLayout.SOUTH, progress);
                
        pack();
        setLocationRelativeTo(null);
        setVisible(!PastureSim.textOnly);
        
    }
    
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        // The width reported with each image update becomes the bar value, so the bar follows the
        // width argument of the callback.
        progress.setValue(width);
        System.out.println("PROGRESS = "+width);        
        repaint();
        // Component's imageUpdate returns false once the image is complete or aborted, which stops
        // further callbacks to this frame.
        return super.imageUpdate(img, infoflags, x, y, width, height);
    }
    
    
    
}
