package sim.pasture;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import sim.Simulation;

import utils.DijkstraEdge;
import utils.PathFinderMap;
import utils.XLine2D;

/**
 * A field boundary is defined by a Polygon which holds
 * a number of contiguous points defining the fence line.
 */
public class FieldBounds extends Polygon
    implements FieldItem, Serializable, AnimalContainer
{
    /** A place to hold details all about our gates. */
    private transient LinkedList gates;

    /** A place to hold details about our troughs. */
    private transient PathFinderMap waterPath;


    /** The simulation in which this polygon is contained. */
    private transient Simulation sim;


    public FieldBounds( 
        Polygon pgon,
        Simulation sim )
    {
        // The vertex arrays are shared with pgon, not copied, so later changes to pgon's arrays
        // move this fence too.
        npoints = pgon.npoints;
        xpoints = pgon.xpoints;
        ypoints = pgon.ypoints;
        this.sim = sim;
        gates = new LinkedList();
        id = field_count++;
    }


    /** 
     * Initialise these field bounds, setting the simulation
     * into which water is being staged.
     * @param sim The simulation in which this polygon works.
     * @param existing The list of all gates in this environment.
     */
    public void initialise( 
        Simulation sim,
        LinkedList existing )
    {
        // gates is transient, so after deserialisation it is null until this runs. The list is
        // rebuilt from scratch rather than appended to.
        this.sim = sim;

        // Filter out the gates owned by us.
        gates = new LinkedList();
        for( Iterator ig = existing.iterator();
             ig.hasNext(); )
        {
            FieldGate gate = (FieldGate)ig.next();
            if( ownsGate( gate )) gates.add( gate );
        }
    }


    /**
     * Draw this fence into a graphics context.
     */
    public void draw( Graphics g )
    {
        g.setColor( Color.yellow );
        drawShape( g );
    }


    /**
    * Draw this fence into a graphics context, highlighting
    * the fence.
    */
    public void drawActive( Graphics g )
    {
        g.setColor( Color.white );
        drawShape( g );
    }


    /**
     * Draw the shape of the field, leaving gaps for its gates.
     */
    public void drawShape( Graphics g )
    {
        int lst;
        for( int ix = 0; ix < npoints; ix++ )
        {
            if( ix == 0 )
            {
                lst = npoints-1;
            }
            else lst = ix-1;
            // A fresh list is needed because drawFence empties it while drawing.
            LinkedList possessedGates = 
                getPossessedGates( 
                    xpoints[ lst ], ypoints[ lst ], 
                    xpoints[ ix ], ypoints[ ix ] );
            drawFence( 
                g, 
                xpoints[ lst ], ypoints[ lst ], 
                xpoints[ ix ], ypoints[ ix ], 
                possessedGates );
        }
    }


    /**
     * Draw one side of the polygon defining this fence.
     * Iterate over the gates owned by this side, and draw the
     * fence linking them up.
     * @param g The graphics context in which to draw.
     * @param startX The starting x location.
     * @param startY The starting y location.
     * @param endX The end x location
     * @param endY The end y location
     * @param possessedGates The connected gates to draw for 
     *    this fence line.
     */
    public void drawFence( 
        Graphics g, 
        double startX, double startY, 
        int endX, int endY,
        LinkedList possessedGates )
    {
        Line2D.Double overlap = null;
        // The list is consumed: every gate is removed from it before the last stretch to the end
        // point is drawn.
        if( possessedGates != null )
        {
            // Follow the fence around until you hit a gate
            while( !possessedGates.isEmpty() )
            {
                // Gates are taken nearest first from the pen position. The fence is drawn up to
                // the gate's near end, then the pen jumps to its far end, leaving the gap.
                overlap = 
                    popClosestGate( possessedGates, startX, startY );
                sim.drawScaledLine( 
                    g, 
                    startX, startY,
                    overlap.x1, overlap.y1 );
                startX = overlap.x2;
                startY = overlap.y2;
            }
        }
        sim.drawScaledLine( 
            g, 
            startX, startY,
            endX, endY );
    }


    /**
     * Pick the gate (or end) closest to the point, and disconnect
     * that gate from the list.
     * @param gates The list of gates from which to remove and
     * return one.
     * @param startX The location x from which we calculate which
     * is the closest gate end.
     * @param startY The location y from which we calculate which
     * is the closest gate end.
     */    
    public Line2D.Double popClosestGate( 
        LinkedList gates,
        double startX, double startY )
    {
        double minDist = Double.MAX_VALUE;
        Point2D.Double bn = new Point2D.Double( startX, startY );
        Line2D.Double minPoly = null;
        FieldGate minFg = null;
        // iterate over every gate in the list
        Iterator ig = gates.iterator();
        while( ig.hasNext() )
        {
            FieldGate fg = (FieldGate)ig.next();
            Line2D.Double fc = fg.getSegment();
            Point2D.Double f1 = 
                new Point2D.Double( fc.x1, fc.y1 );
            Point2D.Double f2 = 
                new Point2D.Double( fc.x2, fc.y2 );
            double d1 = bn.distance( f1 );
            if( d1 < minDist )
            {
                minDist = d1;
                // Built from f1 to f2 so that x1,y1 is the end nearest the start point.
                minPoly = new Line2D.Double( f1, f2 );
                minFg = fg;
            }
            d1 = bn.distance( f2 );
            if( d1 < minDist )
            {
                minDist = d1;
                // Reversed so the nearer end f2 becomes x1,y1.
                minPoly = new Line2D.Double( f2, f1 );
                minFg = fg;
            }
        }
        // An empty list leaves minFg null, so nothing is removed and null is returned. On a tie
        // the first end found is kept, since the test is strict.
        gates.remove( minFg );
        return minPoly;
    }
    

    /** 
     * Return a new linked list containing the gates owned
     * by this field which are positioned along a particular
     * line segement of this field.
     * @param startX The start x coordinate of the line to be 
     *    probed.
     * @param startY The start y coordinate of the line to be
     *    probed.
     * @param endX The end x coordinate of the line to be 
     *    probed.
     * @param endY The end y coordinate of the line to be
     *    probed.
     * @return The list of gates on the line, or null if this
     *    field has no gate list.
     */
    public LinkedList getPossessedGates(
        int startX, int startY,
        int endX, int endY )
    {
        // Null only while gates is unset, as after deserialisation before initialise.
        if( gates == null ) return null;
        LinkedList lret = new LinkedList();
        for( Iterator ig = gates.iterator();
             ig.hasNext(); )
        {
            FieldGate fg = (FieldGate)ig.next();
            if( fg.onLine( startX, startY, endX, endY ))
            {
                lret.add( fg );
            }
        }
        return lret;
    }


    /**
     * Check whether this container owns some rectangular space
     * which stands out from the background of a container as a
     * separate one.
     * @return <code>true</code> iff containing the specified 
     *   rectangular area will indicate for drawing purposes that
     *   this area is a separate field.
     */
    public boolean ownsArea( Point2D.Double pt, int disparity )
    {
        // Tests a disparity-by-disparity rectangle whose top-left corner is pt, not a square
        // centred on it.
        return this.contains( pt.x, pt.y, disparity, disparity );
    }
    

    /**
    * Return an open neighbouring field that overlaps
    * the specified point given an open gate. If 
    * there are no such fields, then return null.
    */
    public AnimalContainer findOpenNeighbours( Point2D.Double pt )
    {
        for( Iterator ig = gates.iterator();
             ig.hasNext(); )
        {
            FieldGate fg = (FieldGate)ig.next();
            // The first open gate near pt, in list order, decides the neighbour.
            if( fg.isOpen() && fg.near( pt ) )
            {
                return fg.neighbour( this );
            }
        }
        return null;
    }


    /**
     * Determine whether this animal container contains (even partly)
     * the specified coordinate. May return <code>true</code> even if
     * just part of the object is on the plot (as in a FieldBounds
     * polygon).
     */
     public boolean holds( Point2D.Double pt )
     {
        // Calls the inherited test directly, so the vertex exclusion of this class's contains
        // overrides does not apply.
        return super.contains( pt.x, pt.y );
     }


    /**
     * Determine whether this animal container totally contains a unit
     * square out from the specified coordinate. Will always return
     * <code>false</code> if only part of the object lies on the
     * plot (as in a FieldBounds polygon).
     */
    public boolean fullyHolds( Point2D.Double pt )
    {
        // Coordinates are truncated toward zero, so for pt (2.7, 4.9) the unit square tested
        // starts at (2, 4).
        Rectangle r =  new Rectangle( (int)pt.x, (int)pt.y, 1, 1 );
        return super.contains( r );
    }


    /**
     * Check whether this container has an open gate to the
     * destination container that fits the specified line.
     */
    public boolean connected( 
        AnimalContainer dest, 
        Line2D.Double path )
    {
        for( Iterator ig = gates.iterator();
             ig.hasNext(); )
        {
            FieldGate fg = (FieldGate)ig.next();
            if( fg.isOpen() && fg.neighbour( this ) == dest )
            {
                if( fg.lineFits( path )) return true;
            }
        }
        return false;
    }
    

    /**
     * Notify this field container that a gate has been
     * created separating two fields.
     */
    public void notifyGateArrival( FieldGate newGate )
    {
        // There is no check for a gate already listed, so one taken in by initialise or
        // addExistingGates is added again.
        if( ownsGate( newGate ) ) gates.add( newGate );
    }


    /**
     * Notify this field container that a gate has been
     * removed separating two fields.
     */
    public void notifyGateRemoval( FieldGate oldGate )
    {
        gates.remove( oldGate );
    }


    /**
     * Add to the list of known existing gates, reviewing 
     * those which coincide with the edges of this polygon.
     * @param newGates The list of known existing gates.
     * This method will filter that list for those 
     * relevant to this container and append them to our
     * own list.
     */
    public void addExistingGates( LinkedList newGates )
    {
        FieldGate gate = null;
        Iterator ig = newGates.iterator();
        while( ig.hasNext() )
        {
            gate = (FieldGate)ig.next();
            if( ownsGate( gate ))
            {
                // Appends without clearing or deduplicating; initialise is the method that
                // rebuilds the list.
                gates.add( gate );
            }
        }
    }


    /** Defines a counter for identification of uniqueness of fields. */
    public static int field_count = 0;

    /** A field id for identification. */
    private int id = 0; 


    /**
     * Check whether any vertex of the specified polygon lies
     * within this one.
     */
    public boolean overlapPoints( Polygon num )
    {
        for( int ix = 0; ix < num.npoints; ix++ )
        {
            // Uses the vertex-excluding contains, so polygons that only share corners are not
            // reported here.
            if( this.contains( new Point( num.xpoints[ ix ], num.ypoints[ ix ] ))) 
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Check for overlap with the specified polygon along the points,
     * or along the edges of the polygon.
     */
    public boolean potentialOverlap( Polygon num )
    {
        // Check whether the edges of the area are within the potential
        // overlap.
        if( overlapPoints( num )) return true;

        // Now check whether the area crosses.
        for( int ix = 0; ix < npoints; ix++ )
        {
            // Edges are consecutive vertex pairs, with this field's closing edge from the last
            // vertex back to the first. num is the outline still being drawn, so its closing edge
            // is not compared.
            for( int ij = 0; ij < num.npoints-1; ij++ )
            {
                if( XLine2D.linesIntersect( 
                    xpoints[ ix ], ypoints[ ix ], 
                    xpoints[ ( ix + 1 ) % npoints ], ypoints[ ( ix + 1 ) % npoints ],
                    num.xpoints[ ij ], num.ypoints[ ij ], 
                    num.xpoints[ ij + 1 ], num.ypoints[ ij + 1 ] ) )
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Check for overlap with the specified polygon along ONLY
     * the edges of the polygon. It is significantly easier to
     * calculate whether the edges intersect than to check whether
     * points are contained within.
     */
    public boolean overlap( Polygon num )
    {
        // Every edge of both polygons, closing edges included. Containment without any crossing
        // is not detected.
        for( int ix = 0; ix < npoints; ix++ )
        {
            for( int ij = 0; ij < num.npoints; ij++ )
            {
                if( XLine2D.linesIntersect( 
                    xpoints[ ix ], ypoints[ ix ], 
                    xpoints[ ( ix + 1 ) % npoints ], ypoints[ ( ix + 1 ) % npoints ],
                    num.xpoints[ ij ], num.ypoints[ ij ], 
                    num.xpoints[ ( ij + 1 ) % num.npoints ], num.ypoints[ ( ij + 1 ) % num.npoints ] ) )
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Get the vertex corresponding to the specified point
     * or return null if none.
     */
    public Point getCloseVertex( Point2D.Double p )
    {
        Point pret = null;

        // Only vertices strictly closer than SNAP_RADIUS qualify, and the nearest of these wins.
        double minDist = sim.SNAP_RADIUS;

        double dist;
        for( int ix = 0; ix < npoints; ix++ )
        {
            dist = Point2D.distance( xpoints[ ix ], ypoints[ ix ], p.x, p.y );
            if( dist < minDist )
            {
                minDist = dist;
                pret = new Point( xpoints[ ix ], ypoints[ ix ] );
            }
        }
        return pret;
    }


    /**
    * Get the closest fence to the specified point as well as
    * the distance.
    * @param pointX The x point which we probe.
    * @param pointY The y point which we probe.
    * @param dir1 The end point of the closest fence moving
    *    clockwise from the checked point.
    * @param dir2 The end point of the closest fence moving
    *    anti-clockwise from the checked point.
    * @return the distance from this point to the closest 
    *    fence.
    */
    public double getClosestFence( 
        double pointX, double pointY, 
        Point dir1, Point dir2 )
    {
        double num;
        int lst;
        double minPos = Double.MAX_VALUE;
        // dir1 and dir2 are overwritten each time a nearer edge is found. With no vertices they
        // are left untouched and Double.MAX_VALUE is returned.
        for( int ix = 0; ix < npoints; ix++ )
        {
            if( ix == 0 )
            {
                lst = npoints-1;
            }
            else lst = ix-1;

            // ptSegDist measures to the edge itself, so a short edge whose extension passes near
            // the point is not chosen.
            num = Line2D.ptSegDist(
                xpoints[ lst ], ypoints[ lst ], 
                xpoints[ ix ], ypoints[ ix ], 
                pointX, pointY );
            if( num < minPos )
            {
                minPos = num;
                // The side of the edge the point lies on decides which end is reported as dir1 and
                // which as dir2.
                if( Line2D.relativeCCW(
                    xpoints[ lst ], ypoints[ lst ], 
                    xpoints[ ix ], ypoints[ ix ], 
                    pointX, pointY ) < 0 ) 
                {
                    dir1.x = xpoints[ lst ]; dir1.y = ypoints[ lst ];
                    dir2.x = xpoints[ ix ]; dir2.y = ypoints[ ix ];
                }
                else
                {
                    dir1.x = xpoints[ ix ]; dir1.y = ypoints[ ix ];
                    dir2.x = xpoints[ lst ]; dir2.y = ypoints[ lst ];
                }
            }
        }
        return minPos;
    }
    

    /**
     * Determine whether this object contains a point. This
     * is a more restrictive test than the class-inherited
     * method. If the point coincides with a vertex then the
     * the test is considered negative.
     */
    public boolean contains( Point2D.Double p )
    {
        for( int ix = 0; ix < npoints; ix++ )
        {
            // Coordinates are truncated before comparing, so (3.7, 5.2) counts as the vertex (3,
            // 5) and is rejected.
            if( (int)p.x == xpoints[ ix ] &&
                (int)p.y == ypoints[ ix ] ) return false;
        }
        return super.contains( p.x, p.y );
    }


    /**
     * Determine whether this object contains a point. This
     * is a more restrictive test than the class-inherited
     * method. If the point coincides with a vertex then the
     * the test is considered negative.
     */
    public boolean contains( Point p )
    {
        for( int ix = 0; ix < npoints; ix++ )
        {
            if( p.x == xpoints[ ix ] &&
                p.y == ypoints[ ix ] ) return false;
        }
        return super.contains( p.x, p.y );
    }


    /**
     * Check whether the Field Bounds owns the specified gate,
     * by examining whether the gate lies on one of the edges
     * of this polygon.
     */
    public boolean ownsGate( FieldGate gate )
    {
        int lst;
        for( int ix = 0; ix < npoints; ix++ )
        {
            // The index wraps, so the closing edge is checked as well.
            if( ix == 0 )
            {
                lst = npoints-1;
            }
            else lst = ix-1;
            if( gate.onLine( 
                xpoints[ lst ], ypoints[ lst ], 
                xpoints[ ix ], ypoints[ ix ] ) )
            {
                return true;
            }
        }
        return false;
    }


    /**
    * Determine whether we are connected to the specified 
    * FieldBounds (or field if null) by an open FieldGate. 
    * Check whether one of these owns the 
    * gate, and if the gate is open. Determine whether a 
    * particular coordinate trying to touch the gate is
    * within the gate diameter.
    * @param other The other bounds being visited.
    * @param pt The point we wish to visit.
    */
    public boolean connected( FieldBounds other, Point pt )
    {
        FieldGate gate;
        for( Iterator ig = gates.iterator();
             ig.hasNext(); )
        {
            gate = (FieldGate)ig.next();
            // The distance is measured to the gate as a point and must be strictly under half
            // GATE_WIDTH. A null other accepts any gate of this field.
            if( gate.isOpen() && 
                pt.distance( gate ) < sim.GATE_WIDTH / 2.0 &&
                ( other == null || other.ownsGate( gate ))) return true;
        }
        return false;
    }


    /**
     * Return the open gate that is present through which a 
     * walker at position pt would interact to get to the 
     * other. A null may be submitted as the other gate 
     * implying field.
     */
    public FieldGate getOpenConnectingGate(
        FieldBounds other,
        Point pt )
    {
        FieldGate gate;
        for( Iterator ig = gates.iterator();
             ig.hasNext(); )
        {
            gate = (FieldGate)ig.next();
            // Same test as connected(FieldBounds, Point), returning the first passing gate in list
            // order.
            if( gate.isOpen() &&
                pt.distance( gate ) < sim.GATE_WIDTH / 2.0 &&
                ( other == null || other.ownsGate( gate ))) 
            {
                return gate;
            }
        }
        return null;
    }


    /**
     * Determine whether there is a gate connecting this
     * fields own set of FieldGate objects to the specified
     * object, which may be null for the field. Does NOT
     * check whether the Gate is open.
     */
    public boolean connectedGate( FieldBounds other, Point pt )
    {
        FieldGate gate;
        for( Iterator ig = gates.iterator();
             ig.hasNext(); )
        {
            gate = (FieldGate)ig.next();
            // Open state is not checked, so a closed gate also counts.
            if( pt.distance( gate ) < sim.GATE_WIDTH / 2.0 &&
                ( other == null || other.ownsGate( gate ))) return true;
        }
        return false;
    }


    /**
     * Decide whether these coordinates are okay to drink from, e.g.,
     * in the corner of a field near a gapless gate.
     */
    public boolean onGate( Point2D.Double pt )
    {
        FieldGate gate;
        for( Iterator ig = gates.iterator(); ig.hasNext(); )
        {
            gate = (FieldGate)ig.next();
            // Neither open state nor the field on the other side is checked.
            if( pt.distance( gate ) < sim.GATE_WIDTH * 0.5 ) return true;
        }
        return false;
    }
    

    /**
     * Check whether our polygon intersects with a line segment, 
     * thereby defining the line as possibly part of a path. Does
     * NOT check the gates.
     */
    public boolean intersects( Point ptS, Point ptE )
    {
        int lst;
        for( int ix = 0; ix < npoints; ix++ )
        {
            if( ix == 0 )
            {
                lst = npoints-1;
            }
            else lst = ix-1;
            // Includes the closing edge. linesIntersect also counts touching or collinear
            // segments.
            if( Line2D.linesIntersect( ptS.x, ptS.y, ptE.x, ptE.y, 
                xpoints[ lst ], ypoints[ lst ], xpoints[ ix ], ypoints[ ix ]))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Find the available water resources that this field can 
     * reach without a gate.
     * @param available A list of all FieldWater objects in the 
     * simulation.
     * @return A list of FieldWater objects that overlap this field
     * polygon.
     */
    public LinkedList findAvailableWater( LinkedList available )
    {
        LinkedList lret = new LinkedList();
        for( Iterator iw = available.iterator();
            iw.hasNext(); )
        {
            FieldWater fw = (FieldWater)iw.next();
            // Only edge crossings count, so a water polygon lying wholly inside the field without
            // crossing a fence edge is not returned.
            if( this.overlap( fw ))
            {
                lret.add( fw );
            }
        }
        return lret;
    }


    /**
    * Return a string listing the field's id and vertices.
    */
    public String toString()
    {
        String sret = "FieldBounds[" + id + "]";
        for( int ix = 0; ix < npoints; ix++ )
        {
            sret += "(" + xpoints[ ix ] + "," + ypoints[ ix ] + ")";
        }
        return sret;
    }





    /////////////////////////////////////////////////////
    //  FindGate Methods, Used to Find out If a        //
    //  Creature is on a gate and thus pass through    //
    //  and out of the field.                          //
    /////////////////////////////////////////////////////


    /**
     * Find the gate of this field on the shortest open path
     * from the specified position. If there is a gate, return it,
     * otherwise return null.
     */
    public FieldGate findGate( Point2D.Double pt )
    {
        // two cases, pt occurs within the field, pt occurs in an unknown
        // external field.
        AnimalContainer mine = 
            sim.getFieldGeometry().findContainingField( pt );
        // A point outside every field gives no starting edges, so there is no gate to find.
        if( mine == null ) return null;

        // We are in a field, containing this point, so work forwards.
        TreeSet tedges = mine.fringeEdges( pt );

        // Now get all edges of all connected fields fields
        LinkedList won = new LinkedList();
        while( tedges.size() > 0 )
        {
            // The search grows outward from the field holding pt, always taking the least edge
            // under DijkstraEdge's ordering. It stops at the first edge whose next is this field.
            DijkstraEdge de = (DijkstraEdge)tedges.first();
            if( de.next == this ) 
            {
                return de.gate;
            }
            tedges.remove( de );
            // Gates are recorded once expanded, so later fringeEdges calls add no edges through
            // them again.
            won.add( de.gate );

            // now check all the edges of this container
            tedges.addAll( de.next.fringeEdges( de, won ) );
        }
        return null;
    }


    /**
     * Get a set of all edges of this field in order to work out
     * which is the shortest path out of the field.
     * @param pos The position within this field that we wish to 
     *     move.
     * @return A tree set of edges to consider for Dijkstra.
     */
    public TreeSet fringeEdges( Point2D.Double pos )
    {
        TreeSet tedges = new TreeSet();
        Iterator igs = gates.iterator();
        while( igs.hasNext() )
        {
            FieldGate gt = (FieldGate)igs.next();
            // Closed gates contribute no edge, so they block the search.
            if( gt.isOpen() )
            {
                // The weight is the straight distance from pos to the gate.
                double distToGate = gt.distance( pos );
                DijkstraEdge de = new DijkstraEdge( gt, distToGate, this );
                tedges.add( de );
            }
        }
        return tedges;
    }


    /**
     * Get a set of all edges of this field in order to work out
     * which is the shortest path out of the field.
     * @param dedge The previous edge in the path.
     * @param won The list of gates that have been visited by
     *     the path. These will not be revisited.
     * @return A tree set of edges to consider for Dijkstra.
     */
    public TreeSet fringeEdges( DijkstraEdge dedge, LinkedList won )
    {
        TreeSet tedges = new TreeSet();
        Iterator igs = gates.iterator();
        while( igs.hasNext() )
        {
            FieldGate gt = (FieldGate)igs.next();
            // Skipping gates in won keeps the search from looping back through visited gates.
            if( gt.isOpen() && !won.contains( gt ) )
            {
                // Weights accumulate along the path: a gate 5 from the previous one, reached at
                // weight 12, gets 17.
                double distToGate = gt.distance( dedge.gate ) + dedge.weight;
                DijkstraEdge de = new DijkstraEdge( gt, distToGate, this );
                tedges.add( de );
            }
        }
        return tedges;
    }
}
