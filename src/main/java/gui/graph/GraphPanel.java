/*
 * Plain white drawing surface with a lowered bevel border, sized from the caller's width and
 * height. Its painting only clears the background, so it draws no graph of its own.
 */
package gui.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import sim.Simulation;

//============================================================================
//=== GRAPH PANEL DEFINITION =================================================
//============================================================================

public class GraphPanel extends JPanel
{

    //========================================================================
    //=== DATA MEMBERS =======================================================
    //========================================================================

    private Simulation sim;

    //========================================================================
    //=== CONSTRUCTION =======================================================
    //========================================================================

    public GraphPanel( Simulation sim, int width, int height )
    {

        this.sim = sim;
        setBackground( Color.WHITE );
        setBorder( BorderFactory.createLoweredBevelBorder() );
        // This is only a preferred size: a containing layout or pack uses it, and the actual size
        // may differ.
        setPreferredSize( new Dimension( width, height ) );

    }

    //========================================================================
    //=== UPDATE ROUTINES ====================================================
    //========================================================================

    public void paintComponent( Graphics g)
    {

        // Fills the white background set in the constructor; nothing is drawn on top of it.
        super.paintComponent( g );
    }

}

//================================================================ END OF GRAPHPANEL
