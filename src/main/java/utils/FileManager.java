package utils;

import gui.Popup;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.imageio.ImageIO;

import sim.FrozenState;
import sim.Simulation;

/**
* The FileManager is responsible for all of the simulation file handling in the
* program.  It can create new simulation files, save simulation data, and
* return simulation data.
*/
public class FileManager extends RandomAccessFile {
  private static final int BLOCK_SIZE = 2;
  private static final int LONG_SIZE = 8;
  private static final int INT_SIZE = 4;
  private static final int HEADER_SIZE = (2 * LONG_SIZE) + INT_SIZE;
  
  Simulation sim;
  private long sAddr;
  private int hCount;
  private long lbAddr;
  
  /**
  * Used as a lock to prevent conflicting I/O access errors.
  */
  private volatile int lock = 0;
  private long timeout;
  
  public FileManager(File f, Simulation sim) throws FileNotFoundException {
    super(f, "rw");
    this.sim = sim;
    sAddr = -1;
    hCount = -1;
    lbAddr = -1;
    lock = 0;
  }
  
  /**
  * Returns true if an I/O operation currently holds the lock.
  */
  public boolean isSaving() {
    return lock != 0;
  }
  
  /**
  * Initializes the simulation file.
  */
  public void createSimulation(FrozenState ss) {
    assertControl(1);
    // Initialize the file.
    try {
      // Header contains: 0: simulation data, 8: history count, 12: most recent history block, 20: special history blocks.
      // Data starts at 36.
      
      // Simulation data address.
      setSimAddr(36);
      // History count.
      setHistoryCount(0);
      // Where the history data is.
      setLastBlockAddr(HEADER_SIZE);
      // Write the frozen state.
      saveState(ss);
      // Write simulation data.
      saveSim();
    }
    catch (Exception e) {
      System.err.println("ERROR: Couln't write simulation file. [" + e + "]");
      e.printStackTrace();
    }
    releaseControl(1);
  }
  
  /**
  * Loads the latest frozen state and the simulation data from the file.
  */
  public FrozenState loadSimulation() {
    assertControl(2);
    FrozenState ss = null;
    try {
      // First load frozen state.
      ss = loadState(historyCount()-1);
      loadSim();
    }
    catch (Exception e) {
      System.err.println("ERROR: Couln't read simulation data. [" + e + "]");
      e.printStackTrace();
    }
    releaseControl(2);
    return ss;
  }
  
  /**
  * Saves the current state of the simulation to the file.  Saving is done
  * through a separate thread.
  */
  public void saveSimulation(final FrozenState ss) {
    assertControl(3);
    Thread thread = new Thread() {
      public void run() {
        historyCount();
        // Write the frozen state.
        try {
          saveState(ss);
          // Write simulation data.
          saveSim();
        }
        catch (Exception e) {
          System.err.println("ERROR: Couln't write simulation data. [" + e + "]");
          e.printStackTrace();
        }
		releaseControl(3);
      }
    };
    thread.setName("Simulation Save");
    // Make the thread saving low priority.
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();
  }
  
  /**
  * Returns a FileManager for a copy of this simulation file with the specified
  * file name.
  */
  public FileManager copySimulation(File f) {
    assertControl(4);
    FileManager copy = null;
    try {
      // Save the current simulation data.
      saveSim();
      // Create the copy.
      copySim(f);
      // Create the return object.
      copy = new FileManager(f, sim);
    }
    catch (Exception e) {
      System.err.println("ERROR: Couln't copy simulation data. [" + e + "]");
      e.printStackTrace();
    }
    releaseControl(4);
    return copy;
  }
  
  /**
  * Exports a picture of the current simulation to the file.  Similar to
  * saveSimulation, this operation may lag if the pasture is too large, and so
  * is done in a separate thread.
  */
  public void export(final File f) {
    assertControl(5);
    Thread thread = new Thread() { 
      public void run() {
        try {
          // Create the graphics.
          Dimension d = sim.getPastureSize();
          BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
          Graphics g = img.createGraphics();
          // Get the graphics from the drawing panel.
          sim.drawPasture(g);
          // Write the graphics to the file.
          ImageIO.write(img, "png", f);
          // Dispose of the graphics.
          g.dispose();
        }
        catch (Exception e) {
          System.err.println("ERROR: Couln't write simulation data. [" + e + "]");
          e.printStackTrace();
        }
		releaseControl(5);
      }
    };
    thread.setName("Export Simulation Graphics");
    thread.start();
  }
  
  
  /**
  * Returns the FrozenState stored at history index i.
  */
  public FrozenState loadHistory(int i) {
    assertControl(6);
    FrozenState ss = null;
    try {
      // Load frozen state.
      ss = loadState(i);
    }
    catch (Exception e) {
      System.err.println("ERROR: Couln't read simulation data. [" + e + "]");
      e.printStackTrace();
    }
    releaseControl(6);
    return ss;
  }
  
  /**
  * Closes this simulation file, such as when the simulation is ended.
  */
  public void close() {
    Thread closer = new Thread() {
      public void run() {
	    assertControl(10);
        try {
          FileManager.super.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    };
    
    closer.start();
  }
  
  /**
  * Loads the simulation data from the file.
  */
  private void loadSim() throws Exception {
    seek(simAddr());
    int size = readInt();
    byte[] data = new byte[size];
    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
    read(data, 0, size);
    ObjectInputStream objectIn = new ObjectInputStream(byteIn);
    // Load the simulation data.
    sim.loadSimulation(objectIn);
    objectIn.close();
    objectIn = null;
    data = null;
    Runtime.getRuntime().gc();
  }
  
  /**
  * Save the simulation data to the file.
  */
  final void saveSim() throws Exception {
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
    // Save the simulation data.
    sim.saveSimulation(objectOut);
    objectOut.close();
    seek(simAddr());
    writeInt(byteOut.size());
    write(byteOut.toByteArray());
    byteOut.close();
  }
  
  /**
  * Load the FrozenState stored at history index i.
  */
  private FrozenState loadState(int i) throws Exception {
    ObjectInputStream objectIn = null;
    seek(frozenStateAddr(i));
    int size = readInt();
    byte[] data = new byte[size];
    ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
    read(data, 0, size);
    objectIn = new ObjectInputStream(byteIn);
    // Read the frozen state.
    FrozenState fs = (FrozenState)objectIn.readObject();
    objectIn.close();
    objectIn = null;
    return fs;
  }
  
  /**
  * Save the FrozenState to the file.
  */
  final void saveState(FrozenState ss) throws Exception {
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
    objectOut.writeObject(ss);
    objectOut.close();
    seek(nextFrozenStateAddr());
    writeInt(byteOut.size());
    write(byteOut.toByteArray());
    // Indicate where it was saved.
    writeFrozenStateAddr();
    setHistoryCount(historyCount()+1);
    byteOut = null;
    objectOut = null;
    Runtime.getRuntime().gc();
  }
   
  /**
  * Copies the simulation file with the specified file name.
  */
  private void copySim(File f) throws Exception {
    try (InputStream in = new FileInputStream(sim.getSimulationFile());
        OutputStream out = new FileOutputStream(f)) {
      byte[] buffy = new byte[1024];
      int len;
      while((len = in.read(buffy)) > 0){
        out.write(buffy, 0, len);
      }
    }
  }
  
  /**
  * Indicate where this latest frozen state has been saved.
  */
  public void writeFrozenStateAddr() throws Exception {
    long addr = getFilePointer();
    int count = historyCount() % 2;
    seek(lastBlockAddr() + (count*LONG_SIZE));
    writeLong(addr);
    setSimAddr(addr);
    if (count == 1)
      setLastBlockAddr(addr);
  }  
    
  private long frozenStateAddr(int i) throws Exception {
    int index = i / 2;
    int ctrl = i % 2;
    long cAddr = 0;
    
    if (index == 0) {
      if (ctrl == 0) {
        cAddr = HEADER_SIZE + (2*LONG_SIZE);
        seek(cAddr);
      }
      else {
        cAddr = HEADER_SIZE + ((ctrl-1)*LONG_SIZE);
        seek(cAddr);
        cAddr = readLong();
      }
    }
    else {
      // Seek first special block address.
      seek(3 * LONG_SIZE + INT_SIZE);
      long specAddr = readLong();
      for (int j = 1; j < index; j++) {
        seek(specAddr+LONG_SIZE);
        specAddr = readLong();
      }
      if (ctrl == 0) {
        cAddr = specAddr + (2*LONG_SIZE);
      }
      else {
        cAddr = specAddr+((ctrl-1)*LONG_SIZE);
        seek(cAddr);
        cAddr = readLong();
      }
    }
    return cAddr;
  }
  
  private long nextFrozenStateAddr() throws Exception {
    int count = historyCount() % 2;
    long addr = 0;
    
    if (count == 0)
      addr = lastBlockAddr() + (2*LONG_SIZE);
    else {
      seek(lastBlockAddr() + (count-1)*LONG_SIZE);
      addr = readLong();
    }
    return addr;
  }
  
  private long simAddr() throws Exception {
    if (sAddr == -1) {
      seek(0);
      sAddr = readLong();
    }
    return sAddr;
  }
  
  private void setSimAddr(long sAddr) throws Exception {
    seek(0);
    writeLong(sAddr);
    this.sAddr = sAddr;
  }
  
  public int historyCount() {
    try {
      if (hCount == -1) {
        seek(LONG_SIZE);
        hCount = readInt();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      System.err.println("ERROR: Failed to read history count.");
    }
    return hCount;
  }
  
  private void setHistoryCount(int c) throws Exception {
    seek(LONG_SIZE);
    writeInt(c);
    hCount = c;
  }
  
  private long lastBlockAddr() throws Exception {
    if (lbAddr == -1) {
      seek(INT_SIZE+LONG_SIZE);
      lbAddr = readLong();
    }
    return lbAddr;
  }
  
  private void setLastBlockAddr(long addr) throws Exception {
    seek(INT_SIZE+LONG_SIZE);
    writeLong(addr);
    lbAddr = addr;
  }
  
  /**
  * Begins a new history block after the last frame and makes it the last block.
  */
  private void startHistoryBlock() throws Exception {
    setLastBlockAddr(nextFrozenStateAddr());
  }
  
  /**
  * Counts the frame just written into the header and drops the cached
  * addresses, so they are read again from the file.
  */
  private void updateHistoryHeader() throws Exception {
    setHistoryCount(historyCount()+1);
    sAddr = -1;
    lbAddr = -1;
  }
  
  /**
  * This function is for controlling I/O access.  This method will block until
  * the requested operation has been granted I/O access, and will then flag all
  * other operations as being blocked until the current operation is complete.
  */
  final synchronized void assertControl(int accessID) {
    while (lock != 0) {}
    lock = accessID;
    try {
      Thread.currentThread().sleep(500);
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
  }
  
  /**
  * Release control of I/O access if the given access ID is the current owner
  * of I/O access.
  */
  final void releaseControl(int accessID) {
    if (lock == accessID)
      lock = 0;
  }
  
  public static class TimeOut extends Thread {
    private Thread t;
    private long time;
    private String message;
	private int lock;
	private boolean done;
    private final FileManager fileManager;
    
    public TimeOut(FileManager fileManager, long time, String message, int lock) {
      this.fileManager = fileManager;
      this.time = time;
      this.message = message;
	  this.lock = lock;
	  this.done = false;
    }
    
    public void run() {
      System.out.println("TIMEOUT STARTED");
      long future = System.currentTimeMillis()+this.time;
      while (future > System.currentTimeMillis() && !done) {}
      if (done) {
		return;
	  }
      if (future < System.currentTimeMillis()) {
        if (t != null)
          t.destroy();
        Popup.error(this.message);
      }
	  fileManager.releaseControl(lock);
    }
	
    public void setDone() {
      done = true;
    }
    
    public void setThread(Thread thread) {
      t = thread;
    }
  }
  
  public static class HistoryLoader extends Thread {
    private int index;
    private FrozenState state;
    public boolean done;
    private final FileManager fileManager;
    
    public HistoryLoader(FileManager fileManager, int index) {
      this.fileManager = fileManager;
      this.index = index;
      done = false;
      state = null;
    }
    
    public void run() {
      System.out.println("point 1");
      try {
        fileManager.assertControl(6);
		state = fileManager.loadState(index);
      }
      catch (Exception e) {
        System.err.println("ERROR: Couln't read simulation data. [" + e + "]");
        e.printStackTrace();
      }
      System.out.println("point 2");
	  done = true;
      fileManager.releaseControl(6);
    }
    
    public FrozenState getResult() {
      System.out.println("point 3");
      return state;
    }
  }
  
  private static class HistoryWriter extends Thread {
    private FrozenState state;
    private final FileManager fileManager;
	
    public HistoryWriter(FileManager fileManager, FrozenState state) {
      this.fileManager = fileManager;
      this.state = state;
    }
    
    public void run() {
      fileManager.assertControl(1);
      try {
        ByteArrayOutputStream byteOutA = new ByteArrayOutputStream();
        ObjectOutputStream objectOutA = new ObjectOutputStream(byteOutA);
        objectOutA.writeObject(state);
        objectOutA.flush();
        objectOutA.close();
        ByteArrayOutputStream byteOutB = new ByteArrayOutputStream();
        ObjectOutputStream objectOutB = new ObjectOutputStream(byteOutB);
        objectOutB.writeObject(state);
        objectOutB.flush();
        objectOutB.close();
        int count = (fileManager.historyCount() % 10);
        if (count == 9) {
          fileManager.startHistoryBlock();
          fileManager.seek(fileManager.lastBlockAddr() + (10));
        }
        else {
          fileManager.seek(fileManager.nextFrozenStateAddr());
        }
        fileManager.writeInt(byteOutA.size());
        fileManager.write(byteOutA.toByteArray());
        long addr = fileManager.getFilePointer();
        fileManager.writeInt(byteOutB.size());
        fileManager.write(byteOutB.toByteArray());
        count = (count+1) % 10;
        fileManager.seek(fileManager.lastBlockAddr()+count);
        fileManager.writeLong(addr);
        fileManager.seek(0);
        fileManager.writeLong(addr);
        fileManager.updateHistoryHeader();
      }
      catch (Exception e) {
        Popup.error("ERROR: History Save Failed!");
        System.err.println("ERROR: Couln't write simulation data. [" + e + "]");
        e.printStackTrace();
      }
      fileManager.lock = 0;
    }
  }
}
