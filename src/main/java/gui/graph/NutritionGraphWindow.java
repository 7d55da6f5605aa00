/*
 * Graph window that plots animal hunger and thirst from the simulation's animal graph data at
 * minute resolution, with a check box per series. As in the other graph windows, generate builds
 * the two boxes before handing layout to the base window. The base repaints on each toggle and
 * calls drawGraph while painting.
 */
package gui.graph;

import gui.UserInterface;
import gui.icon.PlotIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import sim.Simulation;

//============================================================================
//=== NUTRITION GRAPH WINDOW DEFINITION =======================================
//============================================================================

// Animal hunger and thirst graph window definition

public class NutritionGraphWindow extends GraphWindow implements ActionListener
{

    /**
     * Shared by the check box icon and the plotted line, keeping the legend matched to the curve.
     */
    public static final Color HUNGER_COLOUR = Color.GREEN;
    public static final Color THIRST_COLOUR = Color.BLUE;

    //========================================================================
    //=== CONSTRUCTION =======================================================
    //========================================================================

    public NutritionGraphWindow( UserInterface ui, Simulation sim )
    {

        super( ui, sim, "Animal Nutrition" );

    }

    //========================================================================
    //=== GRAPH GENERATION ===================================================
    //========================================================================

    public void generate(  )
    {

        // Box 0 maps to series 7 and box 1 to series 8 in drawGraph; the lower indices belong to
        // the behaviour window.
        plots = new JCheckBox[2];

        plots[0] = new JCheckBox( "Hunger", true );
        plots[0].setIcon( new PlotIcon(HUNGER_COLOUR, plots[0]) );
        // At 100 pixels wide, the base layout extends the content pane 115 pixels past the view
        // panel's east edge.
        plots[0].setPreferredSize( new Dimension( 100, 25 ) );
        plots[0].addActionListener( this );

        plots[1] = new JCheckBox( "Thirst", true );
        plots[1].setIcon( new PlotIcon(THIRST_COLOUR, plots[1]) );
        plots[1].setPreferredSize( new Dimension( 100, 25 ) );
        plots[1].addActionListener( this );

        // Runs after the boxes exist because the base layout adds them and measures their widths.
        super.generate();

    }

    //========================================================================
    //=== GRAPH UPDATING =====================================================
    //========================================================================

    public void drawGraph( Graphics g )
    {

        // With no data yet there is nothing to plot; the base painting still draws the axis.
        if ( sim.animalGraphData == null ) return;

        if ( plots[0].isSelected() )
        {
            g.setColor(HUNGER_COLOUR);
            plotMinutes( sim.animalGraphData[7], g );
        }

        if ( plots[1].isSelected() )
        {
            g.setColor(THIRST_COLOUR);
            plotMinutes( sim.animalGraphData[8], g );
        }

    }

}

//======================================= END OF NUTRITIONAL GRAPH WINDOW
