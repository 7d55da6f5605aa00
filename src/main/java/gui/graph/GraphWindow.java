package gui.graph;

import gui.Popup;
import gui.UserInterface;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import sim.Simulation;

import utils.GraphData;

//============================================================================
//=== GRAPH WINDOW DEFINITION =================================================
//============================================================================

// Base graph window definition

public abstract class GraphWindow extends JFrame implements ActionListener
{

    //========================================================================
    //=== CONSTANTS ==========================================================
    //========================================================================

    public static final int WIDTH = 600;
    /**
     * WIDTH and HEIGHT are the graph panel's preferred size in pixels.
     */
    public static final int HEIGHT = 350;
    /**
     * Height reserved below the graph panel for the axis controls row.
     */
    public static final int CONTEXT_HEIGHT = 45;

    //========================================================================
    //=== DATA MEMBERS =======================================================
    //========================================================================

    protected double scaleLen;
    /**
     * Both are in days. A scaleLen of zero or less means the whole history. scaleEnd counts days
     * back from the current simulation day.
     */
    protected double scaleEnd;

    protected JTextField periodVal;
    protected JTextField graphToVal;
    protected JButton update;
    protected JCheckBox[] plots;

    protected UserInterface ui;
    protected Simulation sim;

    protected Container mainPanel;
    protected SpringLayout layout;
    protected GraphPanel viewPanel;

    //========================================================================
    //=== CONSTRUCTION =======================================================
    //========================================================================

    public GraphWindow( UserInterface ui, Simulation sim, String title )
    {

        super( title );
        this.ui = ui;
        this.sim = sim;
        scaleLen = 0;				// Defaults to as much as possible
        scaleEnd = 0;				// Defaults to current date

        setResizable( true );
        // Closing goes through the listener below, so close() always tells the interface before
        // the frame is disposed.
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

        setIconImage( UserInterface.iconImage );
        addWindowListener( new WindowListener(  )
            {

                public void windowActivated( WindowEvent e ) {  }
                public void windowClosed( WindowEvent e ) {  }
                public void windowClosing( WindowEvent e ) { close(  ); }
                public void windowDeactivated( WindowEvent e ) {  }
                public void windowDeiconified( WindowEvent e ) {  }
                public void windowIconified( WindowEvent e ) {  }
                public void windowOpened( WindowEvent e ) {  }

            }		   );

        // Building runs on the event thread once construction is done, and calls the subclass
        // override. That override fills plots before calling up to the base version. Until then
        // plots, update and viewPanel are null.
        SwingUtilities.invokeLater( new Runnable(  ) { public void run(  )
		{ generate(  ); } } );

    }

    //========================================================================
    //=== GRAPH GENERATION ===================================================
    //========================================================================

    protected void generate(  )
    {

        // Create main panel, layout, and graph view

        mainPanel = getContentPane(  );
        layout = new SpringLayout(  );
        mainPanel.setLayout( layout );
        // This resolves to the nested GraphPanel class below, which calls back into drawGraph and
        // drawAxis.
        viewPanel = new GraphPanel( this, WIDTH, HEIGHT );
        mainPanel.add( viewPanel );
        // The graph sits 5 px in from the top left corner.
        layout.putConstraint( SpringLayout.NORTH, viewPanel, 5,
                SpringLayout.NORTH, mainPanel );
        layout.putConstraint( SpringLayout.WEST, viewPanel, 5,
                SpringLayout.WEST, mainPanel );
        // The frame's bottom edge is 10 + CONTEXT_HEIGHT = 55 px below the graph, leaving room for
        // the controls row.
        layout.putConstraint( SpringLayout.SOUTH, mainPanel, 10 + CONTEXT_HEIGHT,
                SpringLayout.SOUTH, viewPanel );

        double prefWidth = 0;

        // Create check boxes; special care is required when there are none

        if ( plots != null && plots.length > 0 )
        {

            // If there is at least one, perform the setup. Begin with the first

            mainPanel.add( plots[0] );
            // The first box seeds the widest-width search done in the loop below.
            prefWidth = plots[0].getPreferredSize(  ).getWidth(  );
            layout.putConstraint( SpringLayout.NORTH, plots[0], 10, SpringLayout.NORTH,
                    viewPanel );
            layout.putConstraint( SpringLayout.WEST, plots[0], 10, SpringLayout.EAST,
                    viewPanel );

        }

        else

            // If there are no such things, make the context as big as the plots
            // would be to keep things neat

            layout.putConstraint( SpringLayout.EAST, mainPanel, 0, SpringLayout.EAST,
                                  viewPanel );

        // Now generate each successive check box in the same way. Keep track of the
        // widest one

        for ( int i = 1; plots != null && i < plots.length; i++ )
        {

            // Keep the widest preferred width so the side column can fit every label.
            if ( plots[i].getPreferredSize(  ).getWidth(  ) > prefWidth )
                prefWidth = plots[i].getPreferredSize(  ).getWidth(  );

            mainPanel.add( plots[i] );
            // Each box stacks 10 px below the previous one and shares its left edge.
            layout.putConstraint( SpringLayout.NORTH, plots[i], 10, SpringLayout.SOUTH,
                    plots[i - 1] );
            layout.putConstraint( SpringLayout.WEST, plots[i], 0, SpringLayout.WEST,
                    plots[i - 1] );

        }

        // Set the context to be as big as the largest check box, with a nice padding

        layout.putConstraint( SpringLayout.EAST, mainPanel, (int)prefWidth + 15,
                              SpringLayout.EAST, viewPanel );

        // Next, generate the context. Start with period label and value; align them

        JLabel periodLabel = new JLabel( "Period [days, 0 for all]" );
        mainPanel.add( periodLabel );
        // The field shows the double's string form, so the default appears as "0.0".
        periodVal = new JTextField(scaleLen + "", 12 );
        mainPanel.add(periodVal);
        JLabel graphToLabel = new JLabel( "Up To [days ago]" );
        mainPanel.add( graphToLabel );
        graphToVal = new JTextField(scaleEnd + "", 12 );
        mainPanel.add(graphToVal);
        update = new JButton( "Update Axis" );
        mainPanel.add( update );
        update.addActionListener( this );

        // Align the context widgets

        layout.putConstraint( SpringLayout.NORTH, periodLabel, 7, SpringLayout.SOUTH,
                viewPanel );
        layout.putConstraint( SpringLayout.NORTH, graphToLabel, 7, SpringLayout.SOUTH,
                viewPanel );
        layout.putConstraint( SpringLayout.NORTH, periodVal, 5, SpringLayout.SOUTH,
                periodLabel );
        layout.putConstraint( SpringLayout.NORTH, graphToVal, 3, SpringLayout.SOUTH,
                graphToLabel );

        layout.putConstraint( SpringLayout.WEST, periodLabel, 10, SpringLayout.WEST,
                this );
        layout.putConstraint( SpringLayout.WEST, periodVal, 0, SpringLayout.WEST,
                periodLabel );
        // The Up To controls start 40 px right of the period label on the same row.
        layout.putConstraint( SpringLayout.WEST, graphToLabel, 40, SpringLayout.EAST,
                periodLabel );
        layout.putConstraint( SpringLayout.WEST, graphToVal, 0, SpringLayout.WEST,
                graphToLabel );

        // The button's right edge lines up with the graph, and its bottom sits 2 px above the
        // period field's bottom.
        layout.putConstraint( SpringLayout.EAST, update, 0, SpringLayout.EAST,
                viewPanel );
        layout.putConstraint( SpringLayout.SOUTH, update, -2, SpringLayout.SOUTH,
                periodVal );

        // Pack the frame, and center it

        // Sizes come from the spring constraints, so pack must run before the frame is centred
        // and shown.
        pack(  );
        setLocationRelativeTo( ui );
        setVisible( true );

    }

    //========================================================================
    //=== GRAPH UPDATING =====================================================
    //========================================================================

    public final void update(  ) { viewPanel.repaint(  ); }

    public abstract void drawGraph( Graphics g );

    //========================================================================
    //=== WINDOW CLOSING =====================================================
    //========================================================================

    private void close(  )
    {

        // The interface is told first, while the frame is still valid, and only then is it
        // disposed.
        ui.notifyClosed( this );
        dispose(  );

    }

    //========================================================================
    //=== BUTTON HANDLING ====================================================
    //========================================================================

    public void enableButtons(  )
    { update.setEnabled( true ); }
    public void disableButtons(  )
    { update.setEnabled( false ); }

    public void actionPerformed( ActionEvent e )
    {

        // The button reparses both fields; any other source, meaning a check box toggle, only
        // repaints.
        if ( e.getSource(  ) == update )
        {

            // Each field is handled on its own. A bad entry restores that field's old value and
            // shows an error, and the repaint still happens. A good entry is rewritten in
            // normalised form, e.g. "7" becomes "7.0".
            try { scaleLen = Double.parseDouble( periodVal.getText(  ) );
                  periodVal.setText( scaleLen + "" ); }
            catch ( NumberFormatException nfe )
            { periodVal.setText( scaleLen + "" );
            Popup.error( "Period must be a valid number." ); }

            try { scaleEnd = Double.parseDouble( graphToVal.getText(  ) );
                  graphToVal.setText( scaleEnd + "" ); }
            catch ( NumberFormatException nfe )
            { graphToVal.setText( scaleEnd + "" );
            Popup.error( "'Up To' must be a valid number." ); }

            update(  );

        }

        else if ( plots != null && plots.length > 0 ) update(  );

    }

    //========================================================================
    //=== GRAPH PANEL DEFINITION =============================================
    //========================================================================

    // Small panel used in the view to draw the graph to

    static class GraphPanel extends JPanel
    {

        //=== DATA MEMBERS =====================================================
        private final GraphWindow window;

        //=== CONSTRUCTION =====================================================
        public GraphPanel( GraphWindow window, int width, int height )
        {

            this.window = window;
            setBackground( Color.WHITE );
            setBorder( BorderFactory.createLoweredBevelBorder() );
            setPreferredSize( new Dimension( width, height ) );

        }

        //=== UPDATE ROUTINES ==================================================
        public void paintComponent( Graphics g )
        {

            // The data is drawn first and the axis last, so the axis line and labels stay on top.
            super.paintComponent( g );
            window.drawGraph( g );
            window.drawAxis( g );

        }

    }

    //========================================================================
    //=== PLOTTING/DRAWING ===================================================
    //========================================================================

    protected void plotMinutes( GraphData log, Graphics g )
    {

        // The day count is truncated to whole days, e.g. minute 4500 with scaleEnd 0 gives 3.125,
        // so endDay is 3.
        int endDay = (int)(sim.minute(  ) / 1440.0 - scaleEnd);
        // When all history is requested, the span runs from day 0 up to endDay.
        int scaleLenDays = (scaleLen <= 0) ? (int)(sim.minute(  ) / 1440.0 - scaleEnd)
                                           : (int)scaleLen;

        // Get draw area

        Dimension area = viewPanel.getSize(  );

        // Plot data

        double lastDay = ( endDay - scaleLenDays - 1 >= 0 ) ? log.getVal(
                endDay - scaleLenDays - 1 ) : 0;   // Previously plotted value

        double lastData = 0;

        // Each minute draws one segment from the previous value to this one. Days before day 0 are
        // skipped. A span of zero days runs no iterations, so the divisions below never divide by
        // zero.
        for ( int i = 0; i < scaleLenDays; i++ )
            for ( int j = 0; j < 1440; j++ )

                // j records minute of day; i records day down from max in x axis

                if ( endDay + i - scaleLenDays >= 0 )
                {

                    lastData = log.getVal( endDay + i - scaleLenDays, j );
                    // x is the minute's share of the span, e.g. width 600 over 2 days puts minute
                    // 1440 at x = 300. A value of 1 maps to y = 2 and 0 to height - 21, just above
                    // the axis line. Values outside 0..1 land beyond those bounds.
                    g.drawLine( (int)((i * 1440.0 + j) * area.width / (scaleLenDays * 1440.0)),
                            2 + (int)((1 - lastDay) * ( area.height - 23 )),
                            (int)((i * 1440.0 + j + 1.0) * area.width / (scaleLenDays * 1440.0)),
                            2 + (int)((1 - lastData) * ( area.height - 23 )) );
                    // The next segment starts where this one ended.
                    lastDay = lastData;

                }

    }

    protected void plotDays( GraphData log, Graphics g )
    {

        int endDay = (int)(sim.minute(  ) / 1440.0 - scaleEnd);
        int scaleLenDays = (scaleLen <= 0) ? (int)(sim.minute(  ) / 1440.0 - scaleEnd)
                                           : (int)scaleLen;

        // Get draw area

        Dimension area = viewPanel.getSize(  );

        // Plot data

        double lastDay = ( endDay - scaleLenDays - 1 >= 0 ) ? log.getVal(
                endDay - scaleLenDays - 1 ) : 0;   // Previously plotted value

        double lastData = 0;

        // Draws one segment per day, using one value per day instead of per minute.
        for ( int i = 0; i < scaleLenDays; i++ )

            // i records day down from max in x axis

            if ( endDay + i - scaleLenDays >= 0 )
            {

                lastData = log.getVal( endDay + i - scaleLenDays );
                // Integer division places each day, e.g. width 600 over 7 days puts day 2 from x =
                // 171 to 257.
                g.drawLine( i * area.width / scaleLenDays,
                        2 + (int)((1 - lastDay) * ( area.height - 23 )),
                        ( i + 1 ) * area.width / scaleLenDays,
                        2 + (int)((1 - lastData) * ( area.height - 23 )) );
                lastDay = lastData;

            }

    }

    //========================================================================
    //=== AXES ===============================================================
    //========================================================================

    private void drawAxis( Graphics g )
    {

        // Set parameters

        int endDay = (int)(sim.minute(  ) / 1440.0 - scaleEnd + 0.5);
        // Unlike the plots, these round to the nearest day. As in the plots, the all-history
        // length ends scaleEnd days ago.
        int scaleLenDays = (int)(( scaleLen <= 0 ) ? ( sim.minute(  ) / 1440.0 - scaleEnd + 0.5 )
                                                   : ( scaleLen + 0.5 ));

        // Get draw area

        Dimension area = viewPanel.getSize(  );

        // Draw a horizontal line with vertical ticks

        g.setColor( Color.BLACK );
        // The axis line sits 20 px above the bottom, leaving a strip for the day labels.
        g.drawLine( 0, area.height - 20, area.width, area.height - 20 );
        // Spans under 10 days label every day; longer spans label about ten ticks, e.g. 35 days
        // gives a label every 3rd day.
        int tickEvery = (scaleLenDays < 10) ? 1 : scaleLenDays / 10;

        // Starting at 1 leaves the left edge unticked. Labelled ticks are 5 px long and the rest 2
        // px.
        for ( int t = 1; t < scaleLenDays; t++ )
            if ( t % tickEvery == 0 )
            {

                g.drawLine( t * area.width / scaleLenDays, area.height - 20,
                        t * area.width / scaleLenDays, area.height - 15 );
                // Day number under this tick; it is negative when the span reaches back before day
                // 0.
                int curDay = endDay + t - scaleLenDays;
                // Number of characters in the label, used to centre it under the tick
                int numLen = (curDay >= 0) ? ((int)(Math.log( curDay ) / Math.log(
                        10 ) + 1)) : ((int)(Math.log( -curDay ) / Math.log( 10 ) + 2));
                // Each character is taken as about 8 px wide, so the label shifts 4 px per
                // character, e.g. "250" shifts 12 px left.
                g.drawString( curDay + "", t * area.width / scaleLenDays - 4 * numLen,
                        area.height - 3 );

            }

            else
                g.drawLine( t * area.width / scaleLenDays, area.height - 20,
                        t * area.width / scaleLenDays, area.height - 18 );

    }

}

//============================================================ END OF BASE WINDOW
