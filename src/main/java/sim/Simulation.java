package sim;

import gui.FileSelector;
import gui.UserInterface;
import gui.view.ActionPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;

import main.PastureSim;

import sim.livestock.Animal;
import sim.livestock.LivestockGroup;
import sim.pasture.FieldBounds;
import sim.pasture.FieldGate;
import sim.pasture.FieldWater;
import sim.pasture.PastureState;

import utils.FieldGeometry;
import utils.FileManager;
import utils.GateGeometry;
import utils.GraphData;
import utils.PathFinderMap;
import utils.WaterGeometry;

/**
 * Main controller for GUI <-> Simulation communication, stores all important
 * simulation data such as scaling information, user interface, simulation
 * thread, main GUI mode (simulating, editing, .etc), current size, current
 * scale, data to draw, history min/max, etc. It's largely used to wrap up all
 * inner simulation workings and hide any detail from other classes.
 * 
 * @see State
 * @see gui.UserInterface
 * @see gui.view.ActionPanel
 */
public class Simulation
{
	public static final int MAX_SPEED = 4096;
	public static final int MAX_ZOOM = 32;
	public static int TIME_FACTOR = 60;
	public static final double ACTUAL_GATE_WIDTH = 2.6; // meters
	public static final double ACTUAL_SNAP_RADIUS = 2.6; // meters
	public static final double ACTUAL_ANIMAL_SIZE = 1; // meters

	/* Individual states corresponding with other classes */
	// local
	public static final int MODE_ADJUST = 1;
	public static final int MODE_SIMULATE = 0;

	// pasture
	public static final int MODE_PASTURE = 100;
	public static final int MODE_PASTURE_ADD_FIELD = 101;
	public static final int MODE_PASTURE_REMOVE_FIELD = 102;
	public static final int MODE_PASTURE_ADD_GATE = 103;
	public static final int MODE_PASTURE_REMOVE_GATE = 104;
	public static final int MODE_PASTURE_ADD_WATER = 105;
	public static final int MODE_PASTURE_REMOVE_WATER = 106;

	// livestock
	public static final int MODE_LIVESTOCK = 200;
	public static final int MODE_LIVESTOCK_ADD = 201;
	public static final int MODE_LIVESTOCK_PLACE = 202;
	public static final int MODE_LIVESTOCK_REMOVE = 203;

	// history
	public static final int MODE_HISTORY = 300;

	// graph
	public static final int MODE_GRAPH = 400;

	/* History control states */
	public static final int STATE_START = 0;
	public static final int STATE_JBACK = 1;
	public static final int STATE_BACK = 2;
	public static final int STATE_FORWARD = 3;
	public static final int STATE_JFORWARD = 4;
	public static final int STATE_CURRENT = 5;

	/* Spacial Data Skew States */
	public static final int DATA_NONE = 0;
	public static final int DATA_NITROGEN = 10;
	public static final int DATA_CAPACITY = 20;
	public static final int DATA_MOISTURE = 30;
	public static final int DATA_HEIGHT = 40;
	public static final int DATA_LEAF = 50;
	public static final int DATA_FREQUENCY = 60;
	public static final int DATA_WATER_DIST = 70;

	/* animal data states */
	public static final int DATA_NORMAL = 10;
	public static final int DATA_THIRST = 20;
	public static final int DATA_HUNGER = 30;

	/* I/O */
	private transient File simulationFile;
	private File arielPhotoFile;
	private transient FileManager file;
	private transient BufferedImage arielPhoto;
	private transient ActionPanel ap;

	/* User Interface */
	public transient UserInterface ui;

	/* Simulation objects and thread */
	public transient State state;
	private transient SimulationState curState;

	/* Permanent member variables */
	public transient double METER, METER_SQUARED, GATE_WIDTH, SNAP_RADIUS,
			ANIMAL_SIZE;
	public transient int MAX_DIST;

	/* Current simulation states */
	public transient int mode;
	private boolean drawAriel, drawFields, drawDeadstock, drawWaterPaths;
	private int drawSpacialData, drawAnimalData;
	private transient long speed; // zero while paused
	public transient boolean maxSpeed;

	/* Permanent Management Data */
	private int area, zoom, panX, panY, history;
	private long rate, lastSave;

	/* Main simulation data grid */
	private Dimension size;
	public GraphData[] animalGraphData, pastureGraphData; // for making graphs

	/**
	 * Creates a new simulation named simulationFile using the given ariel
	 * photo, and creates a directory next to it to store all data for the new
	 * simulation.
	 * 
	 * @param sFile
	 *            File object used as the root file for all simulation data.
	 * @param aFile
	 *            Ariel photo file for the simulation.
	 * @param area
	 *            The real area of the simulation.
	 * @param rate
	 *            Rate to save history frames in hours (if rate is 0, no
	 *            history frames are saved).
	 * @param ui
	 *            The user interface of this simulation.
	 * @throws Exception
	 *             An IOException if the resolution is below 1 pixel per m²,
	 *             or any exception thrown while loading the photo or creating
	 *             the simulation files.
	 */
	public Simulation(File sFile, File aFile, int area, long rate,
		UserInterface ui) throws Exception
	{
		/* Set up initial maps */
		simulationFile = sFile;
		String sPath = sFile.toString();
		String sPath2 = sPath.substring(0, sPath.length() - 4) + "_data";
		File sFile2 = new File(sPath2);
		sFile2.mkdir();

		/* Set up the new simulation's control data */
		arielPhotoFile = aFile;
		this.ui = ui;
		arielPhoto = ui.loadImage(aFile, 0);

		/* Set up simulation data */
		size = new Dimension(arielPhoto.getWidth(null), arielPhoto
			.getHeight(null));

		float res = ((float) (size.width * size.height)) / area;
		if (res < 1)
		{
			throw new IOException("Resolution is below 1 pixel per m\u00B2"
				+ "\n" + "With the given area, the simulation has" + "\n"
				+ "a resolution of " + res + " pixels per m\u00B2");
		}
		this.area = area;
		this.rate = rate;

		/* Initialise all values */
		zoom = 1;
		panX = 0;
		panY = 0;
		lastSave = 0;

		drawAriel = true;
		drawFields = true;
		drawDeadstock = false;
		drawWaterPaths = false;
		drawSpacialData = DATA_NONE;
		drawAnimalData = DATA_NORMAL;

		state = new SimulationState(this, aFile);
		curState = (SimulationState) state;

		/* Set up the file management system */
		file = new FileManager(sFile, this);
		file.createSimulation(((SimulationState) state).freeze());

		initialise();
		startSimThread();
	}

	/**
	 * Loads an existing simulation. For an existing simulation, the State object
	 * is first loaded from the FileManager and then it's data (main pasture
	 * data, statistics, etc.) is initialised.
	 * 
	 * @see State for simulation initialisation.
	 */
	public Simulation(File sFile, UserInterface ui) throws Exception
	{
		/* Set up the new simulation's control data */
		simulationFile = sFile;
		this.ui = ui;

		/* Set up the file manager and load the state */
		file = new FileManager(sFile, this);
		state = file.loadSimulation();
		initialise();

		state = ((FrozenState) state).thaw(this);
		curState = (SimulationState) state;
		startSimThread();

		if (PastureSim.textOnly)
		{
			speed = PastureSim.speed;
			maxSpeed = speed == MAX_SPEED;
			run();
		}
	}

	/**
	 * Initialises the simulation by resetting permanent scale data.
	 * 
	 * @see State for other simulation creation information.
	 */
	public void initialise()
	{
		/* Set initial settings */
		mode = MODE_SIMULATE;
		speed = 0;
		history = file.historyCount();

		/* Set initial text */
		ui.setTitle(simulationFile.getName() + " - PastureSim");

		/* Reset permanent data */
		METER_SQUARED = (double) (size.width * size.height) / area;
		METER = Math.sqrt(METER_SQUARED);
		GATE_WIDTH = ACTUAL_GATE_WIDTH * METER;
		SNAP_RADIUS = ACTUAL_SNAP_RADIUS * METER;
		ANIMAL_SIZE = ACTUAL_ANIMAL_SIZE * METER;

		MAX_DIST = ((size.width << 1) + size.height) >> 1;
	}

	/**
	 * Starts the thread of the current simulation state.
	 */
	public void startSimThread()
	{
		state.start();
	}

	/**
	 * @return True if the file manager is currently saving data.
	 */
	public boolean saving()
	{
		return file.isSaving();
	}

	/**
	 * @return A file representing where the next soil data snapshot should be
	 *         saved. (The file is not unique of any simulation file.)
	 */
	public File nextSoilImageFile()
	{
		String sPath = simulationFile.getParent();
		String sname = simulationFile.getName();
		String s2name = sname.substring(0, sname.length() - 4);
		return new File(sPath + File.separator + s2name + "_data"
			+ File.separator + "soil_data" + file.historyCount() + ".png");
	}

	/**
	 * @return A file representing where the next plant data snapshot should be
	 *         saved. (The file is not unique of any simulation file.)
	 */
	public File nextPlantImageFile()
	{
		String sPath = simulationFile.getParent();
		String sname = simulationFile.getName();
		String s2name = sname.substring(0, sname.length() - 4);
		return new File(sPath + File.separator + s2name + "_data"
			+ File.separator + "plant_data" + file.historyCount() + ".png");
	}

	/**
	 * Loads an image file through the user interface.
	 * 
	 * @return The loaded image, or null if loading failed.
	 */
	public BufferedImage loadImage(File f, int filetype)
	{
		try
		{
			return ui.loadImage(f, filetype);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Sets the action panel graphics component where all pasture display occurs
	 * to ap.
	 */
	public void setActionPanel(ActionPanel ap)
	{
		this.ap = ap;
	}

	/**
	 * Explicitly calls the refresh action for the action panel used by this
	 * simulation.
	 * 
	 * @see gui.view.ActionPanel
	 */
	public void refreshViewPanel()
	{
		ap.repaint();
	}

	/**
	 * Explicitly calls the refresh action for the context items used by this
	 * simulation.
	 * 
	 * @see gui.UserInterface
	 */
	public void refreshContextPanel()
	{
		ui.refreshContextItems();
	}

	/**
	 * Explicitly calls the refresh action for the menu bar used by this
	 * simulation.
	 * 
	 * @see gui.UserInterface
	 */
	public void refreshMenuPanel()
	{
		ui.refreshMenu();
	}

	/**
	 * @return The number of the currently viewed history frame.
	 */
	public int getHistoryNumber()
	{
		return history;
	}

	/**
	 * @return The number of history frames available for this simulation. (Not
	 *         the user's current frame.) A value greater than zero indicates
	 *         history mode is possible.
	 */
	public int getHistoryCount()
	{
		return file.historyCount();
	}

	/**
	 * @return The simulation file used by this simulation.
	 */
	public File getSimulationFile()
	{
		return simulationFile;
	}

	/**
	 * @return The area use by this simulation to calculate.
	 */
	public int getArea()
	{
		return area;
	}

	public double getRainfall()
	{
		return state.getRainfall();
	}

	public double getTemperature()
	{
		return state.getTemperature();
	}

	public double getRadiation()
	{
		return state.getRadiation();
	}

	public double getTranspiration()
	{
		return state.getTranspiration();
	}

	public void setRainfall(double v)
	{
		state.setRainfall(v);
	}

	public void setTemperature(double v)
	{
		state.setTemperature(v);
	}

	public void setRadiation(double v)
	{
		state.setRadiation(v);
	}

	public void setTranspiration(double v)
	{
		state.setTranspiration(v);
	}

	/**
	 * @return The current minute of the current day of this simulation.
	 */
	public int dayMinute()
	{
		return (int) (state.getTime() / 60000) % 1440;
	}

	public long minute()
	{
		return (int) (state.getTime() / 60000);
	}

	/**
	 * @return The current rate used by this simulation to store history data.
	 */
	public long getRate()
	{
		return rate;
	}

	/**
	 * @return The current speed of this simulation. A value of zero means the
	 *         simulation is paused.
	 */
	public long getSpeed()
	{
		return speed;
	}

	/**
	 * @return True if the simulation speed can increase.
	 * @see plusSpeed()
	 */
	public boolean canSpeedUp()
	{
		if (state instanceof SimulationState)
		{
			return ! (speed >= MAX_SPEED || speed > ((SimulationState) state)
				.getLoopSpeed()) && !maxSpeed;
		}
		return false;
	}

	/**
	 * @return True if the simulation speed can decrease.
	 * @see minusSpeed()
	 */
	public boolean canSlowDown()
	{
		return speed > 0 || maxSpeed;
	}

	/**
	 * Incriments the simulation speed by twice it's current value. If speed is
	 * zero, it is set to one.
	 * 
	 * @see canSpeedUp()
	 */
	public void plusSpeed()
	{
		if (canSpeedUp())
		{
			if (speed == 0)
			{
				speed = 1;
				run();
			}
			else
			{
				speed <<= 1;
			}
		}
		refreshContextPanel();
	}

	/**
	 * Sets the simulation speed to it's maximum value. Once set, speed can only
	 * be decreased.
	 * 
	 * @see MAX_SPEED and plusSpeed()
	 */
	public void maxSpeed()
	{
		if (!maxSpeed)
		{
			maxSpeed = true;
			if (speed == 0)
				run();
			speed = 1;
			refreshContextPanel();
		}
	}

	/**
	 * Decreases the simulation speed by half. if speed is one it is set to
	 * zero.
	 * 
	 * @see canSlowDown()
	 */
	public void minusSpeed()
	{
		if (canSlowDown())
		{
			if (maxSpeed)
			{
				maxSpeed = false;
				speed = 0;
				stop();
			}
			else if (speed == 1)
			{
				speed = 0;
				stop();
			}
			else
			{
				speed /= 2;
			}
			refreshContextPanel();
		}
	}

	public Animal[][] getPos()
	{
		return state.getPos();
	}

	/**
	 * @return The zoom of this simulation. By default zoom is 100 or one.
	 */
	public int getZoom()
	{
		return zoom * 100;
	}

	/**
	 * @return True if the simulation zoom level can increase.
	 * @see plusZoom()
	 */
	public boolean canZoomIn()
	{
		return zoom < MAX_ZOOM;
	}

	/**
	 * @return True if the zoom level can decrease.
	 * @see minusZoom()
	 */
	public boolean canZoomOut()
	{
		return zoom > 1;
	}

	/**
	 * Increases the simulation zoom level by twice it's amount.
	 * 
	 * @see MAX_ZOOM
	 */
	public void plusZoom()
	{
		if (zoom < MAX_ZOOM)
		{
			zoom <<= 1;
			panX <<= 1;
			panY <<= 1;
			pan(0, 0);
			ui.refreshMenuItems();
			ui.refreshContextItems();
			ap.repaint();
		}
	}

	/**
	 * Shrinks images by half. Shift the current actionpanel view focus to the
	 * center if it would end up out of bounds after shrinking,
	 * 
	 * @see plusZoom()
	 */
	public void minusZoom()
	{
		if (zoom > 1)
		{
			zoom >>= 1;
			panX /= 2;
			panY /= 2;
			pan(0, 0);
			ui.refreshMenuItems();
			ui.refreshContextItems();
			ap.repaint();
		}
	}

	/**
	 * Shift's the current focus of the simulation view by (dx, dy). If cannot
	 * shift any further, don't pan.
	 */
	public void pan(int dx, int dy)
	{
		Dimension sizeS = getScaledSize();
		Dimension sizeP = getPastureSize();

		if (panX + dx < -sizeS.width / 2 + sizeP.width / 2)
			panX = -sizeS.width / 2 + sizeP.width / 2;
		else if (panX + dx > sizeS.width / 2 - sizeP.width / 2)
			panX = sizeS.width / 2 - sizeP.width / 2;
		else
			panX += dx;

		if (panY + dy < -sizeS.height / 2 + sizeP.height / 2)
			panY = -sizeS.height / 2 + sizeP.height / 2;
		else if (panY + dy > sizeS.height / 2 - sizeP.height / 2)
			panY = sizeS.height / 2 - sizeP.height / 2;
		else
			panY += dy;
	}

	public void drawScaledLine(Graphics g, double x1, double y1, double x2,
		double y2)
	{
		Point p1 = scale(x1, y1);
		Point p2 = scale(x2, y2);
		g.drawLine(p1.x, p1.y, p2.x, p2.y);
	}

	/**
	 * Fills an oval that has it's left and top bounding (x, y) value scaled.
	 */
	public void fillScaledOval(Graphics g, double x, double y, double width,
		double height)
	{
		Point p1 = scale(x, y);
		g.fillOval(p1.x, p1.y, (int) (width * zoom), (int) (height * zoom));
	}

	/**
	 * Fills a rectangle that has it's upper left value (x, y) scaled by zoom.
	 */
	public void fillScaledRect(Graphics g, double x, double y, double width,
		double height)
	{
		Point p = scale(x, y);
		g.fillRect(p.x, p.y, (int) (width * zoom), (int) (height * zoom));
	}

	/**
	 * Scales the x, y int[] values by zoom and draws them. The numPoints value
	 * tells the number of points to use from the x and y arrays.
	 */
	public void fillScaledPolygon(Graphics g, int[] x, int[] y, int numPoints)
	{
		int xS[] = new int[numPoints];
		int yS[] = new int[numPoints];

		for (int i = 0; i < numPoints; i++)
		{
			Point p = scale(x[i], y[i]);
			xS[i] = Math.round(p.x);
			yS[i] = Math.round(p.y);
		}

		g.fillPolygon(xS, yS, numPoints);
	}

	/**
	 * Transforms an (x, y) coordinate for the current scale.
	 * 
	 * @param x
	 *            The pre-scaled x value.
	 * @param y
	 *            The pre-scaled y value.
	 * @return A point value with scaled (x, y) coordinates and the origin at
	 *         the top left corner of the view -- translated to include pan
	 *         deltas.
	 */
	public Point scale(double x, double y)
	{
		return scale(new Point2D.Double(x, y));
	}

	/**
	 * Transforms an (x, y) coordinate for the current scale.
	 * 
	 * @param p
	 *            The pre-scaled float coordinates.
	 * @return A point value with scaled (x, y) coordinates and the origin at
	 *         the top left corner of the view -- translated to include pan
	 *         deltas.
	 */
	public Point scale(Point2D.Double p)
	{
		Dimension size = getScaledSize();
		size = getPastureSize();
		double x =
			(p.x - size.width / 2) * zoom + size.width / 2 + panX;
		double y =
			(p.y - size.height / 2) * zoom + size.height / 2 + panY;
		return new Point((int) (x + 0.5), (int) (y + 0.5));
	}

	/**
	 * @return The top left coordinate of the view screen in scaled (x, y) form.
	 */
	public Point getTopLeft()
	{
		Dimension size = getScaledSize();
		Dimension size2 = getPastureSize();
		return new Point(panX - (size.width / 2 - size2.width / 2), panY
			- (size.height / 2 - size2.height / 2));
	}

	/**
	 * Transforms the recorded touch position to it's position in the
	 * non-scaled, original world.
	 * 
	 * @param x
	 *            The x position of the touch.
	 * @param y
	 *            The y position of the touch.
	 * @return A Point2D object storing the x and y values of the position
	 *         within the un-scaled grid coordinates.
	 */
	public Point2D.Double scaledMousePos(int x, int y)
	{
		double x2 = x - 0.5;
		double y2 = y - 0.5;

		Dimension sizeS = getPastureSize();

		return new Point2D.Double((x2 - sizeS.width / 2.0 - panX) / zoom
			+ sizeS.width / 2.0, (y2 - sizeS.height / 2.0 - panY) / zoom
			+ sizeS.height / 2.0);
	}

	/**
	 * @return The current editing mode of the simulation. (A mode value such
	 *         as MODE_ADJUST or MODE_SIMULATE.)
	 */
	public int getMode()
	{
		return mode;
	}

	/**
	 * @return The current size (width and height) of the simulation grid. This
	 *         size is also the size of the main ariel photo.
	 */
	public Dimension getPastureSize()
	{
		return size;
	}

	/**
	 * @return The scaled view size (width and height) of the simulation grid.
	 */
	public Dimension getScaledSize()
	{
		return new Dimension(size.width * zoom, size.height * zoom);
	}

	/**
	 * @return True if the given grid (x, y) position is within the size of the
	 *         main grid for the simulation.
	 */
	public boolean withinPastureBounds(int x, int y)
	{
		return x >= 0 && y >= 0 && x < size.width && y < size.height;
	}

	/**
	 * Called by the live simulation state. Filters the pasture data for the
	 * currently viewed spacial data, refreshes the context panel, refreshes
	 * the graphs at the start of each day and repaints the view.
	 * 
	 * @see PastureState.filterN() and PastureState.filterC()
	 */
	public void reDraw(PastureState ps)
	{
		if (drawSpacialData == DATA_NITROGEN)
		{
			ps.filterN();
		}
		if (drawSpacialData == DATA_CAPACITY)
		{
			ps.filterC();
		}
		if (drawSpacialData == DATA_MOISTURE)
		{
			ps.filterW();
		}
		if (drawSpacialData == DATA_HEIGHT)
		{
			ps.filterH();
		}
		if (drawSpacialData == DATA_LEAF)
		{
			ps.filterA();
		}
		if (drawSpacialData == DATA_FREQUENCY)
		{
			ps.filterV();
		}

		refreshContextPanel();

		if (minute() % 1440 == 0)
		{
			ui.refreshGraphs();
		}

		ap.repaint();

		if (!PastureSim.printPastureData && !PastureSim.printAnimalData)
		{
			System.out.print(".");
		}
	}

	public void draw()
	{
		ap.repaint();
	}

	public void drawPasture(Graphics g)
	{
		Dimension size = getScaledSize();
		Point topLeft = getTopLeft();

		if (drawSpacialData == DATA_NONE)
		{
			if (drawAriel)
			{
				g.drawImage(arielPhoto, topLeft.x, topLeft.y, size.width,
					size.height, null);
			}
		}
		else
		{
			state.drawData(g, topLeft.x, topLeft.y, size.width, size.height,
				drawSpacialData);
		}
		if (drawFields)
		{
			state.drawFields(g);
		}
		if (drawWaterPaths)
		{
			state.drawWaterPaths(g);
		}
		if (drawDeadstock)
		{
			state.drawDeadstock(g);
		}
		if (drawAnimalData != DATA_NONE)
		{
			state.drawLivestock(g);
		}
	}

	public void drawActiveAnimal(Graphics g, Point2D.Double pos)
	{
		g.setColor(Animal.COLOR_ACTIVE);
		fillScaledOval(g, pos.x - ANIMAL_SIZE / 2, pos.y - ANIMAL_SIZE / 2,
			ANIMAL_SIZE, ANIMAL_SIZE);
	}

	public void addField(FieldBounds fb)
	{
		state.add(fb);
	}

	public void removeField(FieldBounds fb)
	{
		state.remove(fb);
	}

	public boolean hasFields()
	{
		return state.hasFields();
	}

	public FieldGeometry getFieldGeometry()
	{
		return state.getFieldGeometry();
	}

	public void addGate(FieldGate gate)
	{
		state.add(gate);
	}

	public void removeGate(FieldGate gate)
	{
		state.remove(gate);
	}

	public boolean hasGates()
	{
		return state.hasGates();
	}

	public GateGeometry getGateGeometry()
	{
		return state.getGateGeometry();
	}

	public void notifyGateSwitch()
	{
		state.notifyGateSwitch();
	}

	public void addWater(FieldWater w)
	{
		state.add(w);
	}

	public void removeWater(FieldWater w)
	{
		state.remove(w);
	}

	public boolean hasWater()
	{
		return state.hasWater();
	}

	public WaterGeometry getWaterGeometry()
	{
		return state.getWaterGeometry();
	}

	public boolean toDrawWaterPaths()
	{
		return drawWaterPaths;
	}

	public boolean toDrawWaterDist()
	{
		return drawSpacialData == DATA_WATER_DIST;
	}

	public PathFinderMap getWaterPath()
	{
		return state.getWaterPath();
	}

	public void addLivestock(LivestockGroup lg)
	{
		state.add(lg);
	}

	public LinkedList getLivestock()
	{
		return state.getLivestock();
	}

	public void removeLivestock(LivestockGroup lg)
	{
		state.remove(lg);
	}

	static class RenderThread extends Thread
	{
		public Graphics g;

		RenderThread(Simulation s)
		{
		}
	}

	public boolean hasLivestock()
	{
		return state.hasLivestock();
	}

	/**
	 * If a new simulation file is chosen, the file manager is copied to it,
	 * the new chosen file is set to "simulationFile", the directory for the
	 * data is created, the title is updated and the current SimulationState
	 * object is saved.
	 * 
	 * @see FileSelector.saveSimulation
	 */
	public void saveAs()
	{
		File file = FileSelector.saveSimulation(ui);

		if (file != null)
		{
			FileManager dupeFile = this.file.copySimulation(file);

			// A failed copy leaves the simulation on its old file.
			if (dupeFile == null)
			{
				return;
			}
			this.file = dupeFile;

			simulationFile = file;
			String sPath = simulationFile.toString();
			String sPath2 = sPath.substring(0, sPath.length() - 4) + "_data";
			File sFile2 = new File(sPath2);
			sFile2.mkdir();

			ui.setTitle(simulationFile.getName() + " - PastureSim");
			save();
		}
	}

	/**
	 * Saves current simulation state to the history file.
	 */
	public void save()
	{
		FrozenState fp = curState.freeze();
		file.saveSimulation(fp);
	}

	/**
	 * Exports the simulation to an image file chosen by the user.
	 * 
	 * @see FileSelector.saveImage and FileManager.export for more
	 *      information.
	 */
	public void export()
	{
		File file = FileSelector.saveImage(ui);

		if (file != null)
		{
			this.file.export(file);
		}
	}

	/**
	 * Properly quits the simulation by closing the file manager for the
	 * simulation, killing the current simulation state, disposing of the user
	 * interface and cleaning up.
	 */
	public void close()
	{
		file.close();
		curState.kill();
		ui.dispose();
		PastureSim.cleanUp(ui);
	}

	/**
	 * Sets the running mode of this simulation to m. If the new mode is not
	 * "Simulate", stop() is called to pause the simulation. If the mode is not
	 * history mode, swap the local state with the existing current state.
	 */
	public void setMode(int m)
	{
		if (mode != m)
		{
			mode = m;

			if (m != MODE_SIMULATE)
			{
				stop();
			}
			if (m != MODE_HISTORY)
			{
				state = curState;
				history = file.historyCount();
			}

			ui.switchContext();

			if (m == MODE_SIMULATE && speed > 0)
			{
				run();
			}
		}
	}

	public void saveHistory(long rtime)
	{
		long rate = this.rate * 3600000;

		if (this.rate > 0 && lastSave + rate < rtime)
		{
			lastSave = rtime;
			file.saveSimulation(curState.freeze());
		}
	}

	/**
	 * Checks if the gotoState(...) method can make a legal move with the given
	 * state. Does not check if the simulation data file is existant or not,
	 * but does base decisions on the short term memory of the file manager.
	 * 
	 * @param move
	 *            is one of:
	 *            <p>
	 *            STATE_START - Load the first history object.<br>
	 *            STATE_JBACK - Load the history object 10 frames before the
	 *            current one.<br>
	 *            STATE_BACK - The last history object before current object.<br>
	 *            STATE_FORWARD - The next history object after current.<br>
	 *            STATE_JFORWARD - Load the history object 10 frames after the
	 *            current one.<br>
	 *            STATE_CURRENT - current
	 * @return True if the frame navigation can make this move.
	 */
	public boolean canViewHistory(int move)
	{
		switch (move)
		{
			case STATE_START:
				return history > 0;
			case STATE_JBACK:
				return history >= 10;
			case STATE_BACK:
				return history > 0;
			case STATE_FORWARD:
				return history < file.historyCount();
			case STATE_JFORWARD:
				return history < file.historyCount() - 10;
			case STATE_CURRENT:
				return history < file.historyCount();
		}
		return false;
	}

	/**
	 * Attempts to move history to a different state based on the given state
	 * (s). Moves that canViewHistory(s) does not allow leave the frame
	 * unchanged, as does a frame that fails to load.
	 * 
	 * @param s
	 *            The move is one of:
	 *            <p>
	 *            STATE_START - Load the first history object.<br>
	 *            STATE_JBACK - Load the history object 10 frames before the
	 *            current one.<br>
	 *            STATE_BACK - The last history object before current object.<br>
	 *            STATE_FORWARD - The next history object after current.<br>
	 *            STATE_JFORWARD - Load the history object 10 frames after the
	 *            current one.<br>
	 *            STATE_CURRENT - current
	 */
	public void gotoState(int s)
	{
		int ns = history;

		switch (s)
		{
			case STATE_START:
				if (canViewHistory(STATE_START))
					ns = 0;
				break;
			case STATE_JBACK:
				if (canViewHistory(STATE_JBACK))
					ns -= 10;
				else if (canViewHistory(STATE_START))
					ns = 0;
				break;
			case STATE_BACK:
				if (canViewHistory(STATE_BACK))
					ns--;
				break;
			case STATE_FORWARD:
				if (canViewHistory(STATE_FORWARD))
					ns++;
				break;
			case STATE_JFORWARD:
				if (canViewHistory(STATE_JFORWARD))
					ns += 10;
				else if (canViewHistory(STATE_FORWARD))
					ns = file.historyCount();
				break;
			case STATE_CURRENT:
				if (canViewHistory(STATE_CURRENT))
					ns = file.historyCount();
				break;
		}

		if (ns == file.historyCount())
		{
			history = ns;
			state = curState;
		}
		else
		{
			FrozenState fp = file.loadHistory(ns);

			if (fp != null)
			{
				history = ns;
				state = fp;
				((FrozenState) state).initialise(this);
			}
		}
	}

	public void toggleViewAriel()
	{
		drawAriel = !drawAriel;
		ap.repaint();
	}

	public void toggleViewFields()
	{
		drawFields = !drawFields;
		ap.repaint();
	}

	public void toggleViewDeadstock()
	{
		drawDeadstock = !drawDeadstock;
		ap.repaint();
	}

	public void toggleViewWaterPaths()
	{
		drawWaterPaths = !drawWaterPaths;
		ap.repaint();
	}

	public boolean viewingAriel()
	{
		return drawAriel;
	}

	public boolean viewingFields()
	{
		return drawFields;
	}

	public boolean viewingDeadstock()
	{
		return drawDeadstock;
	}

	public boolean viewingWaterPaths()
	{
		return drawWaterPaths;
	}

	public void showData(int s)
	{
		drawSpacialData = s;
		ap.repaint();
	}

	public boolean showingNitrogen()
	{
		return drawSpacialData == DATA_NITROGEN;
	}

	public boolean showingCapacity()
	{
		return drawSpacialData == DATA_CAPACITY;
	}

	public boolean showingMoisture()
	{
		return drawSpacialData == DATA_MOISTURE;
	}

	public boolean showingHeight()
	{
		return drawSpacialData == DATA_HEIGHT;
	}

	public boolean showingLeaf()
	{
		return drawSpacialData == DATA_LEAF;
	}

	public boolean showingFrequency()
	{
		return drawSpacialData == DATA_FREQUENCY;
	}

	public boolean showingProximity()
	{
		return drawSpacialData == DATA_WATER_DIST;
	}

	public boolean showingNone()
	{
		return drawSpacialData == DATA_NONE;
	}

	public void showAnimalData(int s)
	{
		drawAnimalData = s;
		ap.repaint();
	}

	public boolean showingAnimalThirst()
	{
		return drawAnimalData == DATA_THIRST;
	}

	public boolean showingAnimalHunger()
	{
		return drawAnimalData == DATA_HUNGER;
	}

	public boolean showingAnimalNormal()
	{
		return drawAnimalData == DATA_NORMAL;
	}

	public boolean showingNoAnimals()
	{
		return drawAnimalData == DATA_NONE;
	}

	public PastureState getPastureState()
	{
		return state.getPastureState();
	}

	public void loadSimulation(ObjectInputStream ois) throws Exception
	{
		arielPhotoFile = (File) ois.readObject();
		arielPhoto = ui.loadImage(arielPhotoFile, 0);

		area = ois.readInt();

		zoom = ois.readInt();
		panX = ois.readInt();
		panY = ois.readInt();

		rate = ois.readLong();
		history = file.historyCount();
		lastSave = ois.readLong();

		drawAriel = ois.readBoolean();
		drawFields = ois.readBoolean();
		drawDeadstock = ois.readBoolean();
		drawWaterPaths = ois.readBoolean();
		drawSpacialData = ois.readInt();
		drawAnimalData = ois.readInt();

		size = (Dimension) ois.readObject();

		animalGraphData = (GraphData[]) ois.readObject();
		pastureGraphData = (GraphData[]) ois.readObject();
	}

	public void saveSimulation(ObjectOutputStream oos) throws Exception
	{
		oos.writeObject(arielPhotoFile);

		oos.writeInt(area);

		oos.writeInt(zoom);
		oos.writeInt(panX);
		oos.writeInt(panY);

		oos.writeLong(rate);
		oos.writeLong(lastSave);

		oos.writeBoolean(drawAriel);
		oos.writeBoolean(drawFields);
		oos.writeBoolean(drawDeadstock);
		oos.writeBoolean(drawWaterPaths);
		oos.writeInt(drawSpacialData);
		oos.writeInt(drawAnimalData);

		oos.writeObject(size);

		oos.writeObject(animalGraphData);
		oos.writeObject(pastureGraphData);
	}

	/**
	 * Gives the load thread access to the file manager of the given
	 * simulation.
	 */
	static FileManager fileManagerOf(Simulation s)
	{
		return s.file;
	}

	/**
	 * Starts the mainloop of the current simulation state.
	 */
	public void run()
	{
		if (state instanceof SimulationState)
		{
			((SimulationState) state).play();
		}
	}

	/**
	 * Pauses the mainloop of the current simulation state.
	 */
	public void stop()
	{
		if (state instanceof SimulationState)
		{
			((SimulationState) state).pause();
			ui.refreshMenu();
		}
	}

	static class AlphaFilter extends RGBImageFilter
	{
		private static final int ALPHA_LEVEL = 80 << 24;
		private static final int RED_MASK = 0xff << 16;
		private static final int GREEN_MASK = 0xff << 8;
		private static final int BLUE_MASK = 0xff;

		AlphaFilter(Simulation s)
		{
		}

		public int filterRGB(int x, int y, int rgb)
		{
			// Convert the color to a translucent gray.
			int gray =
				(((rgb & RED_MASK) >> 16) + ((rgb & GREEN_MASK) >> 8) + (rgb & BLUE_MASK)) / 3;
			return (ALPHA_LEVEL | gray << 16 | gray << 8 | gray);
		}
	}
}
