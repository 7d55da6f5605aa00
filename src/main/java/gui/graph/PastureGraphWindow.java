/*
 * Graph window that plots four pasture state series from the simulation's pasture graph data, one
 * value per day rather than per minute. generate builds four check boxes, all shown at start, then
 * lets the base window lay them out and display the frame. Toggling a box repaints the view, whose
 * painting calls drawGraph and then draws the axis. Box i pairs with series i.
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
//=== PASTURE GRAPH WINDOW DEFINITION ========================================
//============================================================================

// Pasture state graph window definition

public class PastureGraphWindow extends GraphWindow
{

    /**
     * Each colour serves both the box icon and the line, so legend and curve stay matched; bare
     * soil is drawn in red.
     */
    public static final Color LAI_COLOUR = Color.YELLOW;
    public static final Color DM_COLOUR = Color.GREEN;
    public static final Color AW_COLOUR = Color.BLUE;
    public static final Color OV_COLOUR = Color.RED;

    //========================================================================
    //=== CONSTRUCTION =======================================================
    //========================================================================

    public PastureGraphWindow( UserInterface ui, Simulation sim )
    {

        super( ui, sim, "Pasture State" );

    }

    //========================================================================
    //=== GRAPH GENERATION ===================================================
    //========================================================================

    public void generate(  )
    {

        // Four boxes for indices 0 to 3 of the pasture data; drawGraph must use the same order.
        plots = new JCheckBox[4];

        plots[0] = new JCheckBox( "LAI (Leaf Area)", true );
        plots[0].setIcon( new PlotIcon(LAI_COLOUR, plots[0]) );
        // At 150 pixels wide, the base layout extends the content pane 165 pixels past the view
        // panel.
        plots[0].setPreferredSize( new Dimension( 150, 25 ) );
        plots[0].addActionListener( this );

        plots[1] = new JCheckBox( "DM (Dry Mass)", true );
        plots[1].setIcon( new PlotIcon(DM_COLOUR, plots[1]) );
        plots[1].setPreferredSize( new Dimension( 150, 25 ) );
        plots[1].addActionListener( this );

        plots[2] = new JCheckBox( "Soil Moisture", true );
        plots[2].setIcon( new PlotIcon(AW_COLOUR, plots[2]) );
        plots[2].setPreferredSize( new Dimension( 150, 25 ) );
        plots[2].addActionListener( this );

        plots[3] = new JCheckBox( "Bare Soil", true );
        plots[3].setIcon( new PlotIcon(OV_COLOUR, plots[3]) );
        plots[3].setPreferredSize( new Dimension( 150, 25 ) );
        plots[3].addActionListener( this );

        // Comes after the boxes are built, since the base layout adds and measures them.
        super.generate();

    }

    //========================================================================
    //=== GRAPH UPDATING =====================================================
    //========================================================================

    public void drawGraph( Graphics g )
    {

        // Pasture data can be absent when the view first paints; then only the axis is drawn.
        if ( sim.pastureGraphData == null ) return;

        if ( plots[0].isSelected() )
        {
            g.setColor(LAI_COLOUR);
            // Daily plotting maps each value linearly to height, with 1 at the top and 0 just
            // above the axis. With a 350-pixel panel, 0.5 lands at y = 2 + (int)(0.5 × 327) = 165.
            plotDays( sim.pastureGraphData[0], g );
        }

        if ( plots[1].isSelected() )
        {
            g.setColor(DM_COLOUR);
            plotDays( sim.pastureGraphData[1], g );
        }

        if ( plots[2].isSelected() )
        {
            g.setColor(AW_COLOUR);
            plotDays( sim.pastureGraphData[2], g );
        }

        if ( plots[3].isSelected() )
        {
            g.setColor(OV_COLOUR);
            plotDays( sim.pastureGraphData[3], g );
        }

    }


}

//================================================== END OF PASTURE GRAPH WINDOW
