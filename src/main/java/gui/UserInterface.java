package gui;

import gui.context.ContextPanel;
import gui.context.EmptyContextPanel;
import gui.context.GraphContextPanel;
import gui.context.HistoryContextPanel;
import gui.context.LivestockAddDialog;
import gui.context.LivestockContextPanel;
import gui.context.LivestockSelectDialog;
import gui.context.ParameterAdjustDialog;
import gui.context.PastureContextPanel;
import gui.context.SimulationContextPanel;
import gui.graph.BehaviourGraphWindow;
import gui.graph.GraphWindow;
import gui.graph.NutritionGraphWindow;
import gui.graph.PastureGraphWindow;
import gui.view.ActionPanel;
import gui.view.FieldAddActionPanel;
import gui.view.FieldRemoveActionPanel;
import gui.view.GateAddActionPanel;
import gui.view.GateRemoveActionPanel;
import gui.view.LivestockAddActionPanel;
import gui.view.LivestockPlaceActionPanel;
import gui.view.PastureActionPanel;
import gui.view.ReadOnlyActionPanel;
import gui.view.WaterAddActionPanel;
import gui.view.WaterRemoveActionPanel;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import main.PastureSim;

import sim.Simulation;
import sim.livestock.LivestockGroup;

/** 
* <p>
* PastureSim user interface. This is essentially a JFrame 
* that manages the calls to update the view, context and 
* menu panels.
* </p>
*/
public class UserInterface extends JFrame {
	
	/** Initial width. */
	public static final int INIT_WIDTH = 400;
	
	/** Initial height. */
	public static final int INIT_HEIGHT = 400;
	
	/** Height of context panel. */
	public static final int CONTEXT_HEIGHT = 45;
	
	/** Interface Image. */
	public static Image iconImage = Toolkit.getDefaultToolkit().getImage(gui.UserInterface.class.getResource("icon/icon.gif"));
	
	/** Interface ImageIcon. */
	public static ImageIcon icon = new ImageIcon(iconImage);
	
	/** The simulation. */
	private Simulation sim;
	
	/** The entire content pane. */
	private Container mainPanel;
	
	/** Layout manager. */
	private SpringLayout layout;
	
	/** Current view panel. */
	private ActionPanel view;
	
	/** Current context panel. */
	private ContextPanel context;
	
	/** Menu panel. */
	private MenuBar menu;
	
	/** Sim loaded? */
	private boolean loaded;
	
	/** Media tracker. */
	private MediaTracker mediaTracker;
		
	/** Graphics config. */
	private GraphicsConfiguration gc;
	
	/** Image dialog. */
	private ImageProgressDialog imgDialog;
	
	/** Nutrition graph window. */
	public GraphWindow nutritionWindow;
	
	/** Pasture graph window. */
	public GraphWindow pastureWindow;
	
	/** Behaviour graph window. */
	public GraphWindow behaviourWindow;
	
	/**
	* Creates a new empty interface.
	*/
	public UserInterface() {
		super("PastureSim");
		
		sim = null;
		loaded = false;
		
		setResizable(false);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Closing the window does nothing by default, so this listener sends every close through
		// close().
		addWindowListener(new WindowListener() {
			public void windowActivated(WindowEvent e) {}
			public void windowClosed(WindowEvent e) {}
			public void windowClosing(WindowEvent e) {close();}
			public void windowDeactivated(WindowEvent e) {}
			public void windowDeiconified(WindowEvent e) {}
			public void windowIconified(WindowEvent e) {}
			public void windowOpened(WindowEvent e) {}
		});
		
		// generate() runs later on the event dispatch thread, so view, context and menu stay null
		// until it has run, and switchContext or loadSimulation called before then would fail on
		// them.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				generate();
			}
		});
	}
	
	/**
	* Creates a new interface with the given speciffcations.
	* @param livestock File containing default livestock data.
	* @param fields File containing pasture data (fields).
	* @param width Pasture width.
	* @param height Pasture height.
	* @throws Exception A problem occurred during sim construction.
	*/
	public UserInterface(File livestock,File fields,int width,int height) throws Exception {
		super("PastureSim");
		
		// The Simulation is built before newInterface, so an exception from it reaches the caller
		// before any listener is added or generate is queued.
		newInterface(new Simulation(livestock,fields,width,height,this));
	}
	
	/**
	* Creates a new interface with simulation saved to the system.
	* @param file Simulation configuration file.
	* @throws Exception A problem occurred during sim construction.
	*/
	public UserInterface(File file) throws Exception {
		super("PastureSim");
		
		newInterface(new Simulation(file,this));
	}
	
	/**
	* Setup interface for a new sim and generate gui.
	* @param s The simulation.
	*/
	private void newInterface(Simulation s) {
		// This does the same setup as the no-argument constructor, but with a sim loaded, so
		// generate() builds a SimulationContextPanel.
		sim = s;
		loaded = true;
		
		setResizable(false);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowListener() {
			public void windowActivated(WindowEvent e) {}
			public void windowClosed(WindowEvent e) {}
			public void windowClosing(WindowEvent e) {close();}
			public void windowDeactivated(WindowEvent e) {}
			public void windowDeiconified(WindowEvent e) {}
			public void windowIconified(WindowEvent e) {}
			public void windowOpened(WindowEvent e) {}
		});
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				generate();
			}
		});
	}
	
	/**
	* Loads a simulation from the system.
	* @param livestock File containing default livestock data.
	* @param fields File containing pasture data (fields).
	* @param width Pasture width.
	* @param height Pasture height.
	* @throws Exception A problem occurred during sim construction.
	*/
	public void loadSimulation(File livestock,File fields,int width,int height) throws Exception {
		loadSimulation(new Simulation(livestock,fields,width,height,this));
	}
	
	/**
	* Loads a simulation saved to the system.
	* @param file Simulation configuration file.
	* @throws Exception A problem occurred during sim construction.
	*/
	public void loadSimulation(File file) throws Exception {
		loadSimulation(new Simulation(file,this));
	}
	
	/**
	* Handle interface when a sim is loaded.
	* @param s The simulation.
	*/
	private void loadSimulation(Simulation s) {
		sim = s;
		loaded = true;
		
		// A 300 by 200 pasture gives a 310 by 280 frame here, but pack() below then sizes the
		// frame to the layout's preferred size.
		setSize(s.getPastureSize().width+10,s.getPastureSize().height+80);
		
		// The existing panels get the new sim before switchContext, because switchContext may keep
		// the same instances when their type already matches the mode.
		context.setSimulation(s);
		view.setSimulation(s);
		menu.setSimulation(s);
		
		switchContext();
		
		menu.enableItems();
		context.enableButtons();
		
		pack();
		repaint();
	}
	
	/**
	* Disables and re-enables all the menu items.
	* This method should be called whenever significant
	* changes to the system have been made.
	*/
	public void refreshMenuItems() {
		menu.enableItems();
		menu.repaint();
	}
	
	/**
	* Disables and re-enables all the context panel buttons.
	*/
	public void refreshContextItems() {
		context.enableButtons();
		context.repaint();
	}
	
	/**
	* Repaints the menu bar.
	*/
	public void refreshMenu() {
		menu.repaint();
	}
	
	/**
	* Repaints the graphs.
	*/
	public void refreshGraphs() {
		if (nutritionWindow != null)
			nutritionWindow.repaint();
		if (pastureWindow != null)
			pastureWindow.repaint();
		if (behaviourWindow != null)
			behaviourWindow.repaint();
	}
	
	/**
	* Simulation loaded?
	* @return True if a sim is loaded.
	*/
	public boolean isSimulationLoaded() {
		return loaded;
	}
	
	/**
	* Generates the interface. This method is only called on construction.
	*/
	private void generate() {
		// Graph windows start unset, and refreshGraphs and updateGraphs skip any that are null.
		nutritionWindow = null;
		pastureWindow = null;
		behaviourWindow = null;
		
		mediaTracker = new MediaTracker(this);
		// gc is stored here, and loadImage fills it in as well if it runs before generate().
		gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		
		setIconImage(iconImage);
		mainPanel = getContentPane();
		layout = new SpringLayout();
		mainPanel.setLayout(layout);

		view = new ReadOnlyActionPanel(sim,this); // default panel
		mainPanel.add(view);
		
		menu = new MenuBar(sim,this);
		mainPanel.add(menu);
		
		// Without a sim, the empty context panel is built with null.
		if (sim == null)
			context = new EmptyContextPanel(sim);
		else
			context = new SimulationContextPanel(sim);
		mainPanel.add(context);
		
		// view sits 20 pixels below the top, leaving room for the menu bar
		layout.putConstraint(SpringLayout.NORTH,menu,0,SpringLayout.NORTH,mainPanel);
		layout.putConstraint(SpringLayout.WEST,view,0,SpringLayout.WEST,mainPanel);
		layout.putConstraint(SpringLayout.EAST,mainPanel,0,SpringLayout.EAST,view);
		// The content pane ends CONTEXT_HEIGHT below the view, so a 300 pixel view placed at 20
		// gives a 365 pixel pane, with the bottom 45 pixels left for the context panel.
		layout.putConstraint(SpringLayout.SOUTH,mainPanel,CONTEXT_HEIGHT,SpringLayout.SOUTH,view);
		layout.putConstraint(SpringLayout.NORTH,view,20,SpringLayout.NORTH,mainPanel);
		layout.putConstraint(SpringLayout.SOUTH,context,0,SpringLayout.SOUTH,mainPanel);
		layout.putConstraint(SpringLayout.WEST,menu,0,SpringLayout.WEST,mainPanel);
		layout.putConstraint(SpringLayout.WEST,context,0,SpringLayout.WEST,mainPanel);
		
		pack();		
		// In text-only mode the frame is still built but never shown.
		setVisible(!PastureSim.textOnly);
	}
	
	/**
	* Clears the current context pane and replaces it with a new one
	* based on the selected mode (as given by the simulation).
	*/
	public void switchContext() {
		Simulation s = sim;
		
		// every mode except history moves the simulation to the current state
		if (s.getMode() != Simulation.MODE_HISTORY)
			sim.gotoState(Simulation.STATE_CURRENT);
		
		// The pasture panel is told it is being left before it is taken out of the pane.
		if (view instanceof PastureActionPanel)
			((PastureActionPanel)view).notifyExit();
		
		// Both panels are taken out before the switch and put back after it, so a case that keeps
		// the same instance still ends with that panel in the pane once.
		mainPanel.remove(view);
		mainPanel.remove(context);
		
		switch(s.getMode()) {
			case Simulation.MODE_SIMULATE :
				if (!(view instanceof ReadOnlyActionPanel))
					view = new ReadOnlyActionPanel(s,this);
				context = new SimulationContextPanel(s);
				menu.enableItems();
				break;
			case Simulation.MODE_ADJUST :
				// The parameter mode keeps the current view and context and only disables their
				// controls while the dialog is shown.
				context.disableButtons();
				menu.disableSimulationItems();
				new ParameterAdjustDialog(this).show(s);
				break;
			case Simulation.MODE_PASTURE :
				if (!(view instanceof PastureActionPanel))
					view = new PastureActionPanel(s);
				if (!(context instanceof PastureContextPanel))
					context = new PastureContextPanel(s);
				context.enableButtons();
				break;
			case Simulation.MODE_PASTURE_ADD_FIELD :
				view = new FieldAddActionPanel(s);
				context.disableButtons();
				break;
			case Simulation.MODE_PASTURE_REMOVE_FIELD :
				view = new FieldRemoveActionPanel(s);
				context.disableButtons();
				break;
			case Simulation.MODE_PASTURE_ADD_GATE :
				view = new GateAddActionPanel(s);
				context.disableButtons();
				break;
			case Simulation.MODE_PASTURE_REMOVE_GATE :
				view = new GateRemoveActionPanel(s);
				context.disableButtons();
				break;
			case Simulation.MODE_PASTURE_ADD_WATER :
				view = new WaterAddActionPanel(s);	
				context.disableButtons();
				break;
			case Simulation.MODE_PASTURE_REMOVE_WATER :
				view = new WaterRemoveActionPanel(s);
				context.disableButtons();
				break;
			case Simulation.MODE_LIVESTOCK :
				if (!(view instanceof ReadOnlyActionPanel))
					view = new ReadOnlyActionPanel(s,this);
				if (!(context instanceof LivestockContextPanel))
					context = new LivestockContextPanel(s);
				else
					context.enableButtons();
				break;
			case Simulation.MODE_LIVESTOCK_ADD :
				{
					// The current panels go back in while the dialog's blocking show call runs, so
					// the frame is not left empty behind it; adding them again at the end does not
					// duplicate them, because Swing removes a component from its parent before
					// adding it again.
					mainPanel.add(view);
					mainPanel.add(context);
					context.disableButtons();
					LivestockGroup g = new LivestockAddDialog(this).show(s);
					// A null group leaves the view and context as they are and sets the mode back
					// to MODE_LIVESTOCK without building the livestock panels again.
					if (g == null) {
						context.enableButtons();
						s.mode = Simulation.MODE_LIVESTOCK;
					}
					else {
						// Only the view is replaced; the context panel stays in the pane and is
						// added again below.
						mainPanel.remove(view);
						view = new LivestockAddActionPanel(s,g);
					}
				}
				break;
			case Simulation.MODE_LIVESTOCK_PLACE :
				{
					mainPanel.add(view);
					mainPanel.add(context);
					context.disableButtons();
					LivestockGroup g = new LivestockSelectDialog(this).show(LivestockSelectDialog.PLACE,s);
					if (g == null) {
						context.enableButtons();
						s.mode = Simulation.MODE_LIVESTOCK;
					}
					else {
						mainPanel.remove(view);
						view = new LivestockPlaceActionPanel(s,g);
					}
				}
				break;
			case Simulation.MODE_LIVESTOCK_REMOVE :
				{
					mainPanel.add(view);
					mainPanel.add(context);
					context.disableButtons();
					LivestockGroup g = new LivestockSelectDialog(this).show(LivestockSelectDialog.REMOVE,s);
					mainPanel.remove(view);
					s.removeLivestock(g);
					s.mode = Simulation.MODE_LIVESTOCK;
					context.enableButtons();
				}
				break;
			case Simulation.MODE_HISTORY :
				if (!(view instanceof ReadOnlyActionPanel))
					view = new ReadOnlyActionPanel(s,this);
				context = new HistoryContextPanel(s);
				break;
			case Simulation.MODE_GRAPH :
				if (!(view instanceof ReadOnlyActionPanel))
					view = new ReadOnlyActionPanel(s,this);
				context = new GraphContextPanel(s);
				break;
			default :
				if (!(view instanceof ReadOnlyActionPanel))
					view = new ReadOnlyActionPanel(s,this);
				if (!(context instanceof EmptyContextPanel))
					context = new EmptyContextPanel(s);
				break;
		}
		
		mainPanel.add(view);
		mainPanel.add(context);
		
		view.revalidate();
		context.revalidate();
		
		// These constraints have to be set again for each new view or context instance, because
		// SpringLayout keeps constraints per component; the menu is never replaced, so its
		// constraints from generate() still hold.
		layout.putConstraint(SpringLayout.WEST,view,0,SpringLayout.WEST,mainPanel);
		layout.putConstraint(SpringLayout.EAST,mainPanel,0,SpringLayout.EAST,view);
		layout.putConstraint(SpringLayout.SOUTH,mainPanel,CONTEXT_HEIGHT,SpringLayout.SOUTH,view);
		layout.putConstraint(SpringLayout.NORTH,view,20,SpringLayout.NORTH,mainPanel);
		layout.putConstraint(SpringLayout.SOUTH,context,0,SpringLayout.SOUTH,mainPanel);
		layout.putConstraint(SpringLayout.WEST,context,0,SpringLayout.WEST,mainPanel);
		
		validate();
		repaint();
	}
	
	public void notifyModeSwitch() {
		if (view instanceof GateRemoveActionPanel)
			((PastureActionPanel)view).notifyExit();
	}
	
	/**
	* Loads an image and returns as a BufferedImage.
	* @throws IOException An error occurred during image loading.
	*/
	public BufferedImage loadImage(File f,int imgId) throws IOException {
		if (f == null)
			throw new IOException("Can not load image 'null'.");
		
		// Each call uses its own tracker, and waitForID blocks until the image under imgId has
		// finished loading or failed.
		MediaTracker mt = new MediaTracker(this);
		Image image = Toolkit.getDefaultToolkit().getImage(f.toString());
		mt.addImage(image,imgId);
		try {
			mt.waitForID(imgId);
		} catch (InterruptedException e) {
			// An interrupt is reported as an IOException, so callers only have to handle one
			// exception type.
			throw new IOException("Image loading interrupted.");
		}
		if (mt.isErrorID(imgId))
			throw new IOException("Can not load image '" + f + "'.");
		
		if (gc == null)
			gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		
		// The image is copied into an opaque, screen-compatible image, so any transparency in the
		// file is not kept.
		BufferedImage img = gc.createCompatibleImage(image.getWidth(null),image.getHeight(null),Transparency.OPAQUE);
		Graphics g = img.createGraphics();
		g.drawImage(image,0,0,null);
		g.dispose();
		
		return img;
	}
	
	public void graphNutrition() {
		// Opening a graph replaces the stored window reference, and the menu is refreshed so its
		// items match the windows that are open.
		nutritionWindow = new NutritionGraphWindow(this,sim);
		menu.enableItems();
	}
	
	public void graphPasture() {
		pastureWindow = new PastureGraphWindow(this,sim);
		menu.enableItems();
	}
	
	public void graphBehaviour() {
		behaviourWindow = new BehaviourGraphWindow(this,sim);
		menu.enableItems();
	}
	
	public void notifyClosed(GraphWindow w) {
		// Windows are compared by identity, so only the slot that holds this exact window is
		// cleared.
		if (w == nutritionWindow)
			nutritionWindow = null;
		if (w == pastureWindow)
			pastureWindow = null;
		if (w == behaviourWindow)
			behaviourWindow = null;
		menu.enableItems();
	}
	
	public void updateGraphs() {		
		if (nutritionWindow != null)
			nutritionWindow.update();
		if (pastureWindow != null)
			pastureWindow.update();
		if (behaviourWindow != null)
			behaviourWindow.update();
	}
	
	/**
	* Closes the interface.
	*/
	public void close() {
		// sim still exists
		if (sim != null)
			sim.close();
		else {
			dispose();
			PastureSim.cleanUp(this);
		}
	}
}
