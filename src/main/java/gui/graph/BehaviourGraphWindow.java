/*
 * Graph window that plots seven animal activity series from the simulation's animal graph data
 * against time, each with its own colour and a check box that toggles it. The base window's
 * constructor schedules generate on the event thread. The override here fills plots with seven
 * check boxes, then calls up so the base lays them out beside the view panel and shows the frame.
 * Ticking a box reaches the base action handler, which repaints the view panel; that painting
 * calls drawGraph and then draws the axis. Each box at index i is drawn from series i of the data,
 * at minute resolution.
 */
package gui.graph;

import gui.UserInterface;
import gui.icon.PlotIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JCheckBox;

import sim.Simulation;

//============================================================================
//=== BEHAVIOUR GRAPH WINDOW DEFINITION =======================================
//============================================================================

// Time activity register graph window definition

public class BehaviourGraphWindow extends GraphWindow
{

    /**
     * Each colour is used twice, for the check box icon and for the plotted line, so changing one
     * here keeps the legend and the curve matched.
     */
    public static final Color EAT_COLOUR = Color.GREEN;
    public static final Color FORAGE_COLOUR = Color.YELLOW;
    public static final Color DRINK_COLOUR = Color.BLUE;
    public static final Color FLOCK_COLOUR = Color.MAGENTA;
    public static final Color SMEM_COLOUR = Color.RED;
    public static final Color LMEM_COLOUR = Color.ORANGE;
    public static final Color IDLE_COLOUR = Color.GRAY;

    //========================================================================
    //=== CONSTRUCTION =======================================================
    //========================================================================

    public BehaviourGraphWindow( UserInterface ui, Simulation sim )
    {

        super( ui, sim, "Animal Behaviour" );

    }

    //========================================================================
    //=== GRAPH GENERATION ===================================================
    //========================================================================

    public void generate(  )
    {
        // Seven boxes, one per series at indices 0 to 6 of the animal graph data. drawGraph reads
        // the same indices, so a new box needs a matching block there. The nutrition window reads
        // indices 7 and 8.
        plots = new JCheckBox[7];

        // The true argument starts the series shown; flocking, both memories and idle start
        // hidden. The 170-pixel width feeds the base layout, which places the content pane's east
        // edge at the widest box plus 15, here 185 pixels past the view panel.
        plots[0] = new JCheckBox( "Eating", true );
        plots[0].setIcon( new PlotIcon(EAT_COLOUR, plots[0]) );
        plots[0].setPreferredSize( new Dimension( 170, 25 ) );
        plots[0].addActionListener( this );

        plots[1] = new JCheckBox( "Foraging", true );
        plots[1].setIcon( new PlotIcon(FORAGE_COLOUR, plots[1]) );
        plots[1].setPreferredSize( new Dimension( 170, 25 ) );
        plots[1].addActionListener( this );

        plots[2] = new JCheckBox( "Seeking Water", true );
        plots[2].setIcon( new PlotIcon(DRINK_COLOUR, plots[2]) );
        plots[2].setPreferredSize( new Dimension( 170, 25 ) );
        plots[2].addActionListener( this );

        plots[3] = new JCheckBox( "Flocking", false );
        plots[3].setIcon( new PlotIcon(FLOCK_COLOUR, plots[3]) );
        plots[3].setPreferredSize( new Dimension( 170, 25 ) );
        plots[3].addActionListener( this );

        plots[4] = new JCheckBox( "Long Term Memory", false );
        plots[4].setIcon( new PlotIcon(LMEM_COLOUR, plots[4]) );
        plots[4].setPreferredSize( new Dimension( 170, 25 ) );
        plots[4].addActionListener( this );

        plots[5] = new JCheckBox( "Short Term Memory", false );
        plots[5].setIcon( new PlotIcon(SMEM_COLOUR, plots[5]) );
        plots[5].setPreferredSize( new Dimension( 170, 25 ) );
        plots[5].addActionListener( this );

        plots[6] = new JCheckBox( "Idle (Sleeping)", false );
        plots[6].setIcon( new PlotIcon(IDLE_COLOUR, plots[6]) );
        plots[6].setPreferredSize( new Dimension( 170, 25 ) );
        plots[6].addActionListener( this );

        // Must come last: the base layout adds plots to the pane and reads their preferred widths,
        // so the boxes must already exist.
        super.generate();

    }

    //========================================================================
    //=== GRAPH UPDATING =====================================================
    //========================================================================

    public void drawGraph( Graphics g )
    {

        // Painting can happen before the simulation has produced any data. Returning here leaves
        // the panel blank apart from the axis, which the base draws afterwards.
        if ( sim.animalGraphData == null ) return;

        if ( plots[0].isSelected() )
        {
            g.setColor(EAT_COLOUR);
            plotMinutes( sim.animalGraphData[0], g );
        }

        if ( plots[1].isSelected() )
        {
            g.setColor(FORAGE_COLOUR);
            plotMinutes( sim.animalGraphData[1], g );
        }

        if ( plots[2].isSelected() )
        {
            g.setColor(DRINK_COLOUR);
            plotMinutes( sim.animalGraphData[2], g );
        }

        if ( plots[3].isSelected() )
        {
            g.setColor(FLOCK_COLOUR);
            plotMinutes( sim.animalGraphData[3], g );
        }

        if ( plots[4].isSelected() )
        {
            // Long term memory is box and series 4, even though its colour constant is declared
            // after the short term memory one.
            g.setColor(LMEM_COLOUR);
            plotMinutes( sim.animalGraphData[4], g );
        }

        if ( plots[5].isSelected() )
        {
            g.setColor(SMEM_COLOUR);
            plotMinutes( sim.animalGraphData[5], g );
        }

        if ( plots[6].isSelected() )
        {
            g.setColor(IDLE_COLOUR);
            plotMinutes( sim.animalGraphData[6], g );
        }

    }

}

//============================================ END OF BEHAVIOUR GRAPH WINDOW
