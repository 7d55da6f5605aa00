/*
 * Shows the program's four file dialogs: picking an image for a new simulation, opening and saving
 * a simulation file, and saving a PNG image. Each method builds a case-insensitive extension
 * filter, hides the accept-all filter and starts in the directory held by the shared config. On
 * approval it stores the chosen file's parent directory back there, so the next dialog opens where
 * the last one ended. Each returns the chosen file, or null when the dialog is cancelled or
 * nothing is selected; newSimulation also copies the accessory panel's values into static fields
 * of PastureSim.
 */
package gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import main.InitConfig;
import main.PastureSim;

public class FileSelector {
    
    /* the config info stored */
    public static InitConfig config = new InitConfig();
    
    /**
     * The accessory panel's values are copied out only after the modal dialog returns with
     * approval; on cancel the PastureSim fields keep whatever they held before.
     */
    public static File newSimulation(UserInterface parent) {
        
        /* prep the file filter */
        FileFilter filter = new FileFilter() {
            public boolean accept(File f) {
                // Directories are accepted so the user can still navigate into them while only
                // images are listed as files.
                if (f.isDirectory()) { return true; }

                String name = f.getName().toLowerCase();
                if (name.endsWith(".jpeg") || name.endsWith(".jpg") || name.endsWith(".gif") || name.endsWith(".png")) { 
                    return true; 
                } else {
                    return false; 
                }
            }
            public String getDescription() { return "Image (Ariel Photo)"; }
        };
        
        /* display the dialog */
        JFileChooser fc = new JFileChooser(config.getDir());
        AreaChooser ac = new AreaChooser();
        fc.setAccessory(ac);
        fc.addChoosableFileFilter(filter);
        // With the accept-all filter turned off, the image filter is the only one the user can
        // pick.
        fc.setAcceptAllFileFilterUsed(false);
        int returnVal = fc.showOpenDialog(parent);
        File file = fc.getSelectedFile();
        
        /* parse the selection */
        if (returnVal == JFileChooser.APPROVE_OPTION && file != null) {
            config.setDir(file.getParent()); // store the directory in the config
            PastureSim.chosenArea = ac.getChosenArea(); // store the chosen area
            PastureSim.chosenRate = ac.getChosenRate(); // store the chosen save interval
            PastureSim.chosenName = ac.getChosenName();
        } else {
            file = null;
        }
        return file;
        
    }
    
    
    public static File openSimulation(UserInterface parent) {
        
        /* prep the file filter */
        FileFilter filter = new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) { return true; }

                String name = f.getName().toLowerCase();
                if (name.endsWith(".psm")) { 
                    return true; 
                } else {
                    return false; 
                }
            }
            public String getDescription() { return "Simulation"; }
        };
        
        /* display the dialog */
        JFileChooser fc = new JFileChooser(config.getDir());
        fc.addChoosableFileFilter(filter);
        fc.setAcceptAllFileFilterUsed(false);
        // Unlike the save methods, no extension is added here, so a name typed without ".psm" is
        // returned as typed.
        int returnVal = fc.showOpenDialog(parent);
        File file = fc.getSelectedFile();
        
        /* parse the selection */
        if (returnVal == JFileChooser.APPROVE_OPTION && file != null) {
            config.setDir(file.getParent()); // store the directory in the config
        } else {
            file = null;
        }
        return file;
        
    }

    public static File saveSimulation(UserInterface parent) {
        
        /* prep the file filter */
        FileFilter filter = new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) { return true; }

                String name = f.getName().toLowerCase();
                if (name.endsWith(".psm")) { 
                    return true; 
                } else {
                    return false; 
                }
            }
            public String getDescription() { return "Simulation"; }
        };
        
        /* display the dialog */
        JFileChooser fc = new JFileChooser(config.getDir());
        fc.addChoosableFileFilter(filter);
        fc.setAcceptAllFileFilterUsed(false);
        int returnVal = fc.showSaveDialog(parent);
        File file = fc.getSelectedFile();
        
        /* parse the selection */
        if (returnVal == JFileChooser.APPROVE_OPTION && file != null) {
            config.setDir(file.getParent()); // store the directory in the config
            
            // The name is compared lowercased, so "run.PSM" is kept as it is while "run" becomes
            // "run.psm" in the same directory.
            if (!file.getName().toLowerCase().endsWith(".psm")) {
                file = new File (file.getPath()+".psm");
            }
            
        } else {
            file = null;
        }
        return file;
        
    }
    
    public static File saveImage(UserInterface parent) {
        
        /* prep the file filter */
        FileFilter filter = new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) { return true; }

                String name = f.getName().toLowerCase();
                if (name.endsWith(".png")) { 
                    return true; 
                } else {
                    return false; 
                }
            }
            public String getDescription() { return "PNG Image"; }
        };
        
        /* display the dialog */
        JFileChooser fc = new JFileChooser(config.getDir());
        fc.addChoosableFileFilter(filter);
        fc.setAcceptAllFileFilterUsed(false);
        int returnVal = fc.showSaveDialog(parent);
        File file = fc.getSelectedFile();
        
        /* parse the selection */
        if (returnVal == JFileChooser.APPROVE_OPTION && file != null) {
            config.setDir(file.getParent()); // store the directory in the config
            
            // Same rule as for simulations: "map" becomes "map.png" and "map.PNG" is left
            // unchanged.
            if (!file.getName().toLowerCase().endsWith(".png")) {
                file = new File (file.getPath()+".png");
            }
            
        } else {
            file = null;
        }
        return file;
        
    }

    
    
}
