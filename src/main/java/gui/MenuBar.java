/*
 * Builds the File, Mode and View menus shown above the simulation and turns each click into a call
 * on the open Simulation, on PastureSim or on the UserInterface. One shared listener tells items
 * apart by comparing the event source with the stored item fields, so any new item needs a field
 * and a branch there. enableItems copies enabled and selected states from the simulation, and
 * disableSimulationItems greys out everything that needs one. The constructor picks between these
 * two, and setSimulation swaps the held simulation and calls enableItems. Clicks reach whichever
 * simulation was stored last.
 */
package gui;

import gui.icon.MinusIcon;
import gui.icon.PlusIcon;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import main.PastureSim;

import sim.Simulation;

/**
 * This is the menubar
 * that appears at the top of the simulation
 *
 */
public class MenuBar extends JMenuBar {

    /**
     * Null while no simulation is open, and then the listener ignores every item except New, Open
     * and Exit. Set by the constructor and by setSimulation.
     */
    private Simulation sim;
    /**
     * Passed to the PastureSim file actions and asked which graph windows are open when graph
     * items are enabled.
     */
    private UserInterface ui;

    /* File Menu */
    private JMenuItem simNew,
                      simOpen,
                      simSave,
                      simSaveAs,
                      simExport,
                      simClose,
                      simExit;

    /* Mode Menu */
    private JRadioButtonMenuItem modeAdjust,
                                 modeSimulate,
                                 modePasture,
                                 modeLivestock,
                                 modeHistory;

    /* Menu for changing View State */
    private JMenuItem    zoomPlus,
                         zoomMinus;

    /**
     * These four share one ButtonGroup, so at most one animal display is shown as selected.
     */
    private JRadioButtonMenuItem viewNoAnimals,
                                 viewAnimalNormal,
                                 viewAnimalHunger,
                                 viewAnimalThirst;

    /**
     * Independent check boxes; each click calls a toggle on the simulation rather than passing the
     * box state, so box and simulation flag stay matched only because setSimulation and
     * enableItems read the flags back into the boxes.
     */
    private JCheckBoxMenuItem viewDead,
                              viewAriel,
                              viewField,
                              viewWater;

    /**
     * Pasture data layers share one ButtonGroup, so one layer at a time appears selected; viewNone
     * stands for DATA_NONE.
     */
    private JRadioButtonMenuItem viewNitrogen,
                                 viewCapacity,
                                 viewMoisture,
                                 viewHeight,
                                 viewLeaf,
                                 viewFrequency,
                                 viewWaterProx,
                                 viewNone;

    /**
     * Plain items that open graph windows; each is enabled only while the matching window field on
     * ui is null.
     */
    private JMenuItem viewAnimalNutrition,
                      viewPastureState,
                      viewAnimalBehaviour;

    /**
    * Constructor.
    *
    * @param sim  The open simulation, or null if none is open.
    * @param ui   The user interface the menu belongs to.
    */
    public MenuBar(Simulation sim, UserInterface ui) {
        // The bar's width follows the pasture width, and its height is fixed at 20 pixels.
        super();
        this.sim = sim;
        this.ui = ui;
        Dimension paneSize;
        if (sim == null) {
            // Without a simulation there is no pasture size to read, so the initial window width
            // is used.
            paneSize = new Dimension(UserInterface.INIT_WIDTH, 20);
        } else {
            paneSize = new Dimension(sim.getPastureSize().width, 20);
        }
        this.setPreferredSize(paneSize);

        // A single listener serves every item below and branches on the event source.
        MenuActionListener listener = new MenuActionListener();

        /* Create Main Menus */
        JMenu fileMenu = new JMenu("File");
        JMenu modeMenu = new JMenu("Mode");
        JMenu viewMenu = new JMenu("View");

        /* Create File Menu */
        simNew = new JMenuItem("New...", KeyEvent.VK_N);
            // Each File item gets its mnemonic key as the second constructor argument, is added to
            // the menu, then is wired to the shared listener.
            fileMenu.add(simNew);
            simNew.addActionListener(listener);
        simOpen = new JMenuItem("Open...", KeyEvent.VK_O);
            fileMenu.add(simOpen);
            simOpen.addActionListener(listener);
        simSave = new JMenuItem("Save", KeyEvent.VK_S);
            fileMenu.add(simSave);
            simSave.addActionListener(listener);
        simSaveAs = new JMenuItem("Save As...", KeyEvent.VK_A);
            fileMenu.add(simSaveAs);
            simSaveAs.addActionListener(listener);
        simExport = new JMenuItem("Export...", KeyEvent.VK_E);
            fileMenu.add(simExport);
            simExport.addActionListener(listener);
        simClose = new JMenuItem("Close", KeyEvent.VK_C);
            fileMenu.add(simClose);
            simClose.addActionListener(listener);
        simExit = new JMenuItem("Exit", KeyEvent.VK_X);
            fileMenu.add(simExit);
            simExit.addActionListener(listener);
            // Separators are inserted after all items exist, and each index counts the components
            // present at that moment. Inserting at 1 puts a bar after New; Export then sits at 5
            // and Close at 6, so inserting at 6 gives New | Open, Save, Save As, Export | Close,
            // Exit. Swapping the two calls would shift the second separator.
            fileMenu.insertSeparator(1);
            fileMenu.insertSeparator(6);

        /* Create Mode Menu */
        ButtonGroup modeGroup = new ButtonGroup();
        // All five mode items share modeGroup, so selecting one clears the others.
        modeAdjust = new JRadioButtonMenuItem("Adjust Parameters");
            modeMenu.add(modeAdjust);
            modeGroup.add(modeAdjust);
            modeAdjust.addActionListener(listener);
        modeSimulate = new JRadioButtonMenuItem("Simulate");
            modeMenu.add(modeSimulate);
            modeGroup.add(modeSimulate);
            modeSimulate.addActionListener(listener);
        modePasture = new JRadioButtonMenuItem("Pasture Edit");
            modeMenu.add(modePasture);
            modeGroup.add(modePasture);
            modePasture.addActionListener(listener);
        modeLivestock = new JRadioButtonMenuItem("Livestock Edit");
            modeMenu.add(modeLivestock);
            modeGroup.add(modeLivestock);
            modeLivestock.addActionListener(listener);
        modeHistory = new JRadioButtonMenuItem("Histroy");
            modeMenu.add(modeHistory);
            modeGroup.add(modeHistory);
            modeHistory.addActionListener(listener);
            // Index 2 falls after Simulate. After that insert History sits at 5, giving Adjust,
            // Simulate | Pasture, Livestock | History.
            modeMenu.insertSeparator(2);
            modeMenu.insertSeparator(5);

        /* Create View Menu */
        JMenu livestockMenu = new JMenu("Livestock Views");
        JMenu pastureMenu = new JMenu("Pasture Views");
        JMenu graphsMenu = new JMenu("Graphs");

        // The zoom items carry a plus or minus icon instead of a mnemonic key.
        zoomPlus = new JMenuItem("Zoom In", new PlusIcon());
            viewMenu.add(zoomPlus);
            zoomPlus.addActionListener(listener);
        zoomMinus = new JMenuItem("Zoom Out", new MinusIcon());
            viewMenu.add(zoomMinus);
            zoomMinus.addActionListener(listener);
            // The three submenus follow the zoom items. The separator at index 2 splits zoom
            // commands from the submenus.
            viewMenu.add(livestockMenu);
            viewMenu.add(pastureMenu);
            viewMenu.add(graphsMenu);
            viewMenu.insertSeparator(2);

            ButtonGroup livestockGroup = new ButtonGroup();
            viewNoAnimals = new JRadioButtonMenuItem("Hide Animals");
                livestockMenu.add(viewNoAnimals);
                livestockGroup.add(viewNoAnimals);
                viewNoAnimals.addActionListener(listener);
            viewAnimalNormal = new JRadioButtonMenuItem("Show Animals");
                livestockMenu.add(viewAnimalNormal);
                livestockGroup.add(viewAnimalNormal);
                viewAnimalNormal.addActionListener(listener);
            viewAnimalHunger = new JRadioButtonMenuItem("Show Animal Hunger");
                livestockMenu.add(viewAnimalHunger);
                livestockGroup.add(viewAnimalHunger);
                viewAnimalHunger.addActionListener(listener);
            viewAnimalThirst = new JRadioButtonMenuItem("Show Animal Thirst");
                livestockMenu.add(viewAnimalThirst);
                livestockGroup.add(viewAnimalThirst);
                viewAnimalThirst.addActionListener(listener);
            // Not in livestockGroup, so showing dead livestock combines with any animal display.
            // It starts unchecked until the simulation's flag is read back.
            viewDead = new JCheckBoxMenuItem("Show Dead Livestock", false);
                livestockMenu.add(viewDead);
                viewDead.addActionListener(listener);
                // Index 4 lands after the four radio items, setting the dead-livestock box apart.
                livestockMenu.insertSeparator(4);

            // The three overlay check boxes come first, then the eight data-layer radio items.
            viewAriel = new JCheckBoxMenuItem("Show Aerial Photo", false);
                pastureMenu.add(viewAriel);
                viewAriel.addActionListener(listener);
            viewField = new JCheckBoxMenuItem("Show Field Bounds", false);
                pastureMenu.add(viewField);
                viewField.addActionListener(listener);
            viewWater = new JCheckBoxMenuItem("Show Water Paths", false);
                pastureMenu.add(viewWater);
                viewWater.addActionListener(listener);
            ButtonGroup pastureGroup = new ButtonGroup();
            viewNitrogen = new JRadioButtonMenuItem("Show Soil Nitrogen");
                pastureMenu.add(viewNitrogen);
                pastureGroup.add(viewNitrogen);
                viewNitrogen.addActionListener(listener);
            viewCapacity = new JRadioButtonMenuItem("Show Water Capacity");
                pastureMenu.add(viewCapacity);
                pastureGroup.add(viewCapacity);
                viewCapacity.addActionListener(listener);
            viewMoisture = new JRadioButtonMenuItem("Show Soil Moisture");
                pastureMenu.add(viewMoisture);
                pastureGroup.add(viewMoisture);
                viewMoisture.addActionListener(listener);
            viewHeight = new JRadioButtonMenuItem("Show Biomass Weight");
                pastureMenu.add(viewHeight);
                pastureGroup.add(viewHeight);
                viewHeight.addActionListener(listener);
            viewLeaf = new JRadioButtonMenuItem("Show Leaf Area");
                pastureMenu.add(viewLeaf);
                pastureGroup.add(viewLeaf);
                viewLeaf.addActionListener(listener);
            viewFrequency = new JRadioButtonMenuItem("Show Visit Frequency");
                pastureMenu.add(viewFrequency);
                pastureGroup.add(viewFrequency);
                viewFrequency.addActionListener(listener);
            viewWaterProx= new JRadioButtonMenuItem("Show Water Proximity");
                pastureMenu.add(viewWaterProx);
                pastureGroup.add(viewWaterProx);
                viewWaterProx.addActionListener(listener);
            viewNone = new JRadioButtonMenuItem("Show No Data");
                pastureMenu.add(viewNone);
                pastureGroup.add(viewNone);
                viewNone.addActionListener(listener);
            // Index 3 separates the three check boxes from the radio group that follows them.
            pastureMenu.insertSeparator(3);

            // Graph items carry no selection state; they only ask ui to open a window.
            viewAnimalNutrition = new JMenuItem("Animal Nutrition");
                graphsMenu.add(viewAnimalNutrition);
                viewAnimalNutrition.addActionListener(listener);
            viewPastureState = new JMenuItem("Pasture State");
                graphsMenu.add(viewPastureState);
                viewPastureState.addActionListener(listener);
            viewAnimalBehaviour = new JMenuItem("Animal Behaviour");
                graphsMenu.add(viewAnimalBehaviour);
                viewAnimalBehaviour.addActionListener(listener);

        // Adding order sets the left-to-right order File, Mode, View.
        this.add(fileMenu);
        this.add(modeMenu);
        this.add(viewMenu);


        // Must run after every item exists, since both methods touch all the fields. enableItems
        // reads from sim, so it is only reached with a simulation.
        if (sim == null) {
            disableSimulationItems();
        } else {
             enableItems();
        }
   }

    /**
     * sim must be non-null, because its pasture size is read at once. The four check boxes are
     * synced here and again inside enableItems.
     */
    public void setSimulation(Simulation sim) {
        this.sim = sim;
        this.setPreferredSize(new Dimension(sim.getPastureSize().width, 20));

        viewAriel.setSelected(sim.viewingAriel());
        viewField.setSelected(sim.viewingFields());
        viewDead.setSelected(sim.viewingDeadstock());
        viewWater.setSelected(sim.viewingWaterPaths());
        enableItems();
    }

    /**
    * Enables all relevant items.
    */
    public void enableItems() {
        // Requires a non-null sim; every branch below reads from it. File items are enabled
        // unconditionally.
        simNew.setEnabled(true);
        simOpen.setEnabled(true);
        simSave.setEnabled(true);
        simSaveAs.setEnabled(true);
        simExport.setEnabled(true);
        simClose.setEnabled(true);
        simExit.setEnabled(true);
        modeAdjust.setEnabled(true);
        // Each mode item is selected only when the simulation's current mode matches it. Setting
        // the matching one to true makes the group clear the rest.
        modeAdjust.setSelected(sim.getMode() == Simulation.MODE_ADJUST);
        modeSimulate.setEnabled(true);
        modeSimulate.setSelected(sim.getMode() == Simulation.MODE_SIMULATE);
        modePasture.setEnabled(true);
        // The listener only sets MODE_PASTURE, but any pasture mode still shows Pasture Edit as
        // selected. The same applies to the livestock modes for Livestock Edit below.
        modePasture.setSelected(sim.getMode() >= Simulation.MODE_PASTURE &&
                                sim.getMode() <= Simulation.MODE_PASTURE_REMOVE_WATER);
        modeLivestock.setEnabled(true);
        modeLivestock.setSelected(sim.getMode()>=Simulation.MODE_LIVESTOCK &&
                                  sim.getMode() <= Simulation.MODE_LIVESTOCK_REMOVE);
        modeHistory.setEnabled(true);
        modeHistory.setSelected(sim.getMode() == Simulation.MODE_HISTORY);
        // Zoom items follow the simulation's own limits. Nothing in this class re-checks them
        // after a zoom, so they keep this state until enableItems runs again.
        zoomPlus.setEnabled(sim.canZoomIn());
        zoomMinus.setEnabled(sim.canZoomOut());
        // Animal and pasture items are re-enabled, and their selection is copied from the matching
        // showing query on the simulation.
        viewNoAnimals.setEnabled(true);
        viewNoAnimals.setSelected(sim.showingNoAnimals());
        viewAnimalNormal.setEnabled(true);
        viewAnimalNormal.setSelected(sim.showingAnimalNormal());
        viewAnimalHunger.setEnabled(true);
        viewAnimalHunger.setSelected(sim.showingAnimalHunger());
        viewAnimalThirst.setEnabled(true);
        viewAnimalThirst.setSelected(sim.showingAnimalThirst());
        viewDead.setEnabled(true);
        viewDead.setSelected(sim.viewingDeadstock());
        viewAriel.setEnabled(true);
        viewAriel.setSelected(sim.viewingAriel());
        viewField.setEnabled(true);
        viewField.setSelected(sim.viewingFields());
        viewWater.setEnabled(true);
        viewWater.setSelected(sim.viewingWaterPaths());
        viewNitrogen.setEnabled(true);
        viewNitrogen.setSelected(sim.showingNitrogen());
        viewCapacity.setEnabled(true);
        viewCapacity.setSelected(sim.showingCapacity());
        viewMoisture.setEnabled(true);
        viewMoisture.setSelected(sim.showingMoisture());
        viewHeight.setEnabled(true);
        viewHeight.setSelected(sim.showingHeight());
        viewLeaf.setEnabled(true);
        viewLeaf.setSelected(sim.showingLeaf());
        viewFrequency.setEnabled(true);
        viewFrequency.setSelected(sim.showingFrequency());
        viewWaterProx.setEnabled(true);
        viewWaterProx.setSelected(sim.showingProximity());
        viewNone.setEnabled(true);
        viewNone.setSelected(sim.showingNone());
        // A graph item stays greyed out while ui already holds that window, so the menu cannot ask
        // ui to open a second copy.
        viewAnimalNutrition.setEnabled(ui.nutritionWindow == null);
        viewPastureState.setEnabled(ui.pastureWindow == null);
        viewAnimalBehaviour.setEnabled(ui.behaviourWindow == null);
    }

    /**
    * Disables all menu items that depend on a simulation being open.
    */
    public void disableSimulationItems() {
        // New, Open and Exit are left untouched, so a simulation can still be created, opened or
        // the program quit.
        simSave.setEnabled(false);
        simSaveAs.setEnabled(false);
        simExport.setEnabled(false);
        simClose.setEnabled(false);
        modeAdjust.setEnabled(false);
        modeSimulate.setEnabled(false);
        modePasture.setEnabled(false);
        modeLivestock.setEnabled(false);
        modeHistory.setEnabled(false);
        zoomPlus.setEnabled(false);
        zoomMinus.setEnabled(false);
        viewNoAnimals.setEnabled(false);
        viewAnimalNormal.setEnabled(false);
        viewAnimalHunger.setEnabled(false);
        viewAnimalThirst.setEnabled(false);
        viewDead.setEnabled(false);
        // Check boxes are also cleared so no stale overlay shows as on. Radio items keep their
        // last selection, just disabled.
        viewDead.setSelected(false);
        viewAriel.setEnabled(false);
        viewAriel.setSelected(false);
        viewField.setEnabled(false);
        viewField.setSelected(false);
        viewWater.setEnabled(false);
        viewWater.setSelected(false);
        viewNitrogen.setEnabled(false);
        viewCapacity.setEnabled(false);
        viewMoisture.setEnabled(false);
        viewHeight.setEnabled(false);
        viewLeaf.setEnabled(false);
        viewFrequency.setEnabled(false);
        viewWaterProx.setEnabled(false);
        viewNone.setEnabled(false);
        viewAnimalNutrition.setEnabled(false);
        viewPastureState.setEnabled(false);
        viewAnimalBehaviour.setEnabled(false);
    }

    /**
    * Listens for menu events and acts accordingly.
    */
    class MenuActionListener implements ActionListener {
        /**
         * New, Open and Exit are handled first, whether or not a simulation exists. The second
         * block is not chained to the first, so those clicks also enter it but match no branch
         * there.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() ==  simNew) {
                PastureSim.newSimulation(ui);
            } else if (e.getSource() ==  simOpen) {
                PastureSim.openSimulation(ui);
            } else if (e.getSource() ==  simExit) {
                PastureSim.exit();
            }
            // With no simulation every other item does nothing, even if it was somehow left
            // enabled.
            if (sim != null) {
                if (e.getSource() == simSave) {
                    sim.save();
                } else {
                    if (e.getSource() == simSaveAs) {
                        sim.saveAs();
                    } else {
                        if (e.getSource() == simExport) {
                            sim.export();
                        } else if (e.getSource() == simClose) {
                            sim.close();
                        } else if (e.getSource() == modeAdjust) {
                            // Pasture Edit and Livestock Edit always set the base constant of
                            // their range. Sub-modes within those ranges are set elsewhere, and
                            // enableItems still marks the parent item for them.
                            sim.setMode(Simulation.MODE_ADJUST);
                        } else if (e.getSource() == modeSimulate) {
                            sim.setMode(Simulation.MODE_SIMULATE);
                        } else if (e.getSource() == modePasture) {
                            sim.setMode(Simulation.MODE_PASTURE);
                        } else if (e.getSource() == modeLivestock) {
                            sim.setMode(Simulation.MODE_LIVESTOCK);
                        } else if (e.getSource() == modeHistory) {
                            sim.setMode(Simulation.MODE_HISTORY);
                        } else if (e.getSource() == zoomPlus) {
                            sim.plusZoom();
                        } else if (e.getSource() == zoomMinus) {
                            sim.minusZoom();
                        } else if (e.getSource() == viewNoAnimals) {
                            // Animal items pass their constant to showAnimalData, and pasture
                            // items pass theirs to showData. DATA_NONE is used by both groups.
                            sim.showAnimalData(Simulation.DATA_NONE);
                        } else if (e.getSource() == viewAnimalNormal) {
                            sim.showAnimalData(Simulation.DATA_NORMAL);
                        } else if (e.getSource() == viewAnimalHunger) {
                            sim.showAnimalData(Simulation.DATA_HUNGER);
                        } else if (e.getSource() == viewAnimalThirst) {
                            sim.showAnimalData(Simulation.DATA_THIRST);
                        } else if (e.getSource() == viewDead) {
                            // These call toggles without reading the check box, so they invert the
                            // simulation's flag whatever the box now shows.
                            sim.toggleViewDeadstock();
                        } else if (e.getSource() == viewAriel) {
                            sim.toggleViewAriel();
                        } else if (e.getSource() == viewField) {
                            sim.toggleViewFields();
                        } else if (e.getSource() == viewWater) {
                            sim.toggleViewWaterPaths();
                        } else if (e.getSource() == viewNitrogen) {
                            sim.showData(Simulation.DATA_NITROGEN);
                        } else if (e.getSource() == viewCapacity) {
                            sim.showData(Simulation.DATA_CAPACITY);
                        } else if (e.getSource() == viewMoisture) {
                            sim.showData(Simulation.DATA_MOISTURE);
                        } else if (e.getSource() == viewHeight) {
                            sim.showData(Simulation.DATA_HEIGHT);
                        } else if (e.getSource() == viewLeaf) {
                            sim.showData(Simulation.DATA_LEAF);
                        } else if (e.getSource() == viewFrequency) {
                            sim.showData(Simulation.DATA_FREQUENCY);
                        } else if (e.getSource() == viewWaterProx) {
                            sim.showData(Simulation.DATA_WATER_DIST);
                        } else if (e.getSource() == viewNone) {
                            sim.showData(Simulation.DATA_NONE);
                        } else if (e.getSource() == viewAnimalNutrition) {
                            // Graph requests go to ui, but they still sit behind the simulation
                            // guard, so they do nothing with no simulation open.
                            ui.graphNutrition();
                        } else if (e.getSource() == viewPastureState) {
                            ui.graphPasture();
                        } else if (e.getSource() == viewAnimalBehaviour) {
                            ui.graphBehaviour();
                        }
                    }
                }
            }
        }
    }
}
