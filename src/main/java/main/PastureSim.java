package main;

import gui.FileSelector;
import gui.Popup;
import gui.UserInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.UIManager;

import sim.Simulation;

//class with initializations for everything
//handles disposing

public class PastureSim {

    // Fields
    public static boolean printPastureData, printAnimalData, textOnly;
    /**
     * The speed a text-only run starts at: 1, or Simulation.MAX_SPEED after -max.
     */
    public static int speed = 1;
    /**
     * Each writer stays null unless its data flag was given.
     */
    private static BufferedWriter pStats,aStats;
    /**
     * Shared with cleanUp and the exit loops, and accessed under its own lock.
     */
    private static LinkedList windows; //list of all open user interfaces

    public static void main(String argv[]) {
        try {
            //handle command line options
            File file=null;
            // Arguments are read in order. Any unrecognised one is taken as the file, so the last
            // one wins. Repeating a data flag reopens and truncates its file.
            for (int i=0;i<argv.length;i++) {
                if (argv[i].equals("-pdata")) {
                    printPastureData = true;
                    pStats = new BufferedWriter(new FileWriter(new File("pasture_data")));
                }
                else if(argv[i].equals("-adata")) {
                    printAnimalData = true;
                    aStats = new BufferedWriter(new FileWriter(new File("animal_data")));
                }
                else if(argv[i].equals("-data")) {
                    printPastureData = true;
                    printAnimalData = true;
                    pStats = new BufferedWriter(new FileWriter(new File("pasture_data")));
                    aStats = new BufferedWriter(new FileWriter(new File("animal_data")));
                }
                else if (argv[i].equals("-nw")) {
                    textOnly = true;
                }
                else if (argv[i].equals("-max")) {
                    speed = Simulation.MAX_SPEED;
                }
                else {
                    file = new File(argv[i]).getAbsoluteFile();
                }
            }
            // Only -nw with an existing file opens that file at once. Otherwise textOnly is
            // cleared and an empty interface opens below.
            if (textOnly && file != null && file.exists()) {
                windows = new LinkedList();
				UserInterface ui = new UserInterface(file);
				windows.add(ui);

                //Test if we can exit
                while (true)
                {
                    // The loop never returns; the process ends by System.exit here or in cleanUp.
                    synchronized (windows)
                    {
                        if (windows.size() == 0)
                            System.exit(0);
                    }
                }
            }
            else
            {
                textOnly = false;
            }

        }
        catch (Exception e) //illegal parameters
        {
            // Any exception while reading arguments ends here, including failing to create a data
            // file.
            System.err.println("Usage: java PastureSim [-max|-pdata|-adata|-data|-nw|< file>]");
            return;
        }
        //open the first interface
        try
        {
            // A failure only logs the trace, and startup continues.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        windows = new LinkedList();
        UserInterface ui = new UserInterface();
        windows.add(ui);

        //Test if we can exit
        while (true)
        {
            synchronized (windows)
            {
                if (windows.size()==0)
                    System.exit(0);
            }
        }

    }



    /**
     * Read by newSimulation right after the selector returns.
     */
    public static String chosenName;
    public static int chosenArea;
    public static int chosenRate;

    /**
     * to be called from UserInterface.
     * takes the simulation data that it sets up, and loads the simulation into the UserInterface
     */
    public static void newSimulation(UserInterface ui)
    {
        boolean chosen = false;
        // Re-shows the selector after each validation error. Cancel returns, and an exception ends
        // the loop after it is reported.
        while (!chosen) {
            try {
                // Only check errors when a file has been chosen
                File file = FileSelector.newSimulation(ui);
                if ((file != null)) {
                    // An area below 4 is rejected before the name is checked.
                    if (chosenArea < 4) {
                            Popup.error("ERROR: The pasture must be at least 4 m\u00B2 in area.");
                    }
                    else if (chosenName.equals("")) {
                            Popup.error("ERROR: You must supply a name for the pasture");
                    }
                    else {
                        chosen=true;
                    }
                    if (!chosen) {
                        continue;
                    }
                    // The pasture file is placed beside the chosen file. ".psm" is appended unless
                    // the name already ends with it in any case, so "north" becomes "north.psm"
                    // and "North.PSM" is kept.
                    File pastureFile = new File(file.getParent()+File.separator+chosenName);
                    if (!pastureFile.getName().toLowerCase().endsWith(".psm")) {
                        pastureFile = new File(pastureFile.getPath()+".psm");
                    }
                    // If a simulation is already active, then open new window
                    if ( ui.isSimulationLoaded() )
                    {
                        UserInterface con=new UserInterface(pastureFile, file, chosenArea, chosenRate);
                        synchronized (windows)
                        {
                            windows.add(con);
                        }
                    }
                    // Else load this window with the simulation
                    else
                    {
                        ui.loadSimulation(pastureFile, file, chosenArea, chosenRate);
                    }
                }
                else {
                    //Cancel (red X) selected
                    return;
                }
            }
            catch (Exception ce) {
                ce.printStackTrace();
                Popup.error("ERROR: " + ce);
                chosen = true;
            }
        }
    }

    public static void openSimulation (UserInterface ui)
    {
        File file = FileSelector.openSimulation(ui);
        if (file==null)
        {
            return;
        }
        try
        {
            // If a simulation is already loaded, then load new one in new window
            if ( ui.isSimulationLoaded() )
            {
                UserInterface con=new UserInterface(file);
                synchronized (windows)
                {
                    windows.add(con);
                }
            }
            // Else load the simulation into this window
            else
            {
                ui.loadSimulation(file);
            }

        }
        catch (Exception ce)
        {
            ce.printStackTrace();
            Popup.error("ERROR: Could not load simulation.");
        }
    }

   /**
    * called by UIs when they are unloaded.
    * if it's the last, tries to exit the program
    */
    public static void cleanUp(UserInterface ui) {

        // Removal and the empty check share the lock that the main loop polls.
        synchronized (windows) {
            windows.remove(ui);
            if ((windows.size()==0) )
            {
                //disposed
                try
                {
                    // Flushed before System.exit, which would otherwise drop buffered output.
                    if (pStats != null)
                    {
                        pStats.flush();
                    }
                    if (aStats != null)
                    {
                        aStats.flush();
                    }
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
                System.exit(0);
            }
        }
    }

    /**
     * after confirmation, closes every window, which exits the program
     */
    public static void exit ()
    {
        if (Popup.verify("Are you sure you wish to completely exit the application"))
        {
            // Each pass closes the current first window. The loop has no exit of its own and
            // relies on cleanUp ending the process once the list is empty.
            while (true)
            {
                UserInterface ui;
                synchronized(windows)
                {
                    ui = (UserInterface)windows.getFirst();
                }
                //the program exits in cleanUp() once the last window is removed
                ui.close();
            }

        }
        //else do nothing
    }



    public static void writeAnimal(String str, long time)
    {
        try
        {
            // The time is divided by 1440 and written as a prefix, so a time of 2880 writes "2.0 "
            // before str, and no line break is added. This writer is not flushed here;
            // writePasture and cleanUp flush it.
            aStats.write(""+(time/1440f)+" "+str);

        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }



    public static void writePasture(String str, long time)
    {
        try
        {
            // Flushes both writers on each call, so animal lines are written out with every
            // pasture record.
            pStats.write(""+(time/1440f)+" "+str);
            pStats.flush();
            if (aStats != null)
            {
                aStats.flush();
            }
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }


}
