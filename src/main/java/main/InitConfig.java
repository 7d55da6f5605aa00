package main;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A bean which holds all the initialization parameters.
 */
public class InitConfig
{

    public static final int speed = 0;
    public static final int zoom = 1;
    public static final int mode = 0;
    public static final boolean drawAriel = true;
    public static final boolean drawFields = true;
    public static final boolean drawLivestock = true;
    public static final boolean drawDeadstock = false;
    public static final boolean drawWaterPaths = false;

    /**
     * If the saved file is missing or unreadable, dir stays null and only a message is printed.
     */
    public InitConfig()
    {
        super();
        // Load the remembered directory
        this.readConfig();
        // No pasture area calculated yet
        pastureArea = 0.0f;
    }

    /*
     * The "Working Directory" data field uses bean-like
     * methods to match with the Java Bean standard.
     */
    public String getDir()
    {
        return dir;
    }

    /*
     * The set function should only activate if the given string isn't null or empty.
     */
    public void setDir(String s)
    {
        // Null or empty values are ignored, and each accepted value is saved at once.
        if ((s != null) && (!s.equals("")) )
        {
            dir = s;
            writeConfig();
        }
    }

    public float pastureArea;

    private String dir; // Working directory

    /*
     * Saves the working directory for the next run.
     */
    private void writeConfig()
    {
        try
        {
            // The path is relative, so the file lands in the process's working directory. It is
            // overwritten with a single serialized String.
            FileOutputStream fos = new FileOutputStream(".PastureSim");
            ObjectOutputStream os = new ObjectOutputStream (fos);
            os.writeObject(dir);
            os.close();
        }
        catch (Exception e)
        {
            System.err.println("Couldn't write config file");
        }
    }

    /*
     * Gets back the data from a previous run
     */
    private void readConfig()
    {
        try
        {
            FileInputStream fis = new FileInputStream(".PastureSim");
            ObjectInputStream is = new ObjectInputStream (fis);
            // Must match writeConfig, which writes one String object. Anything else ends in the
            // catch with dir unchanged.
            dir = (String)is.readObject();
            is.close();
        }
        catch (Exception e2)
        {
            System.err.println("Couldn't read config file");
        }
    }
}
