package sim.pasture;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.TreeSet;

import utils.DijkstraEdge;

/**
 * An AnimalContainer is something onto which animals can be
 * placed, as opposed to exist as part of, the simulation.
 */
public interface AnimalContainer
{
    /**
     * Check whether this container owns some rectangular space
     * which stands out from the background of a container as a
     * separate one.
     * @return <code>true</code> iff containing the specified 
     *   rectangular area will indicate for drawing purposes that
     *   this area is a separate field.
     */
    public boolean ownsArea( Point2D.Double pt, int disparity );
    

    /**
    * Return an open neighbouring field that overlaps
    * the specified point given an open gate. If 
    * there are no such fields, then return null.
    */
    public AnimalContainer findOpenNeighbours( Point2D.Double pt );


    /**
     * Determine whether this animal container contains (even partly)
     * the specified coordinate. May return <code>true</code> even if
     * just part of the object is on the plot (as in a FieldBounds
     * polygon).
     */
     public boolean holds( Point2D.Double pt );


    /**
     * Determine whether this animal container totally contains a unit
     * square out from the specified coordinate. Will always return
     * <code>false</code> if only part of the object lies on the
     * plot (as in a FieldBounds polygon).
     */
    public boolean fullyHolds( Point2D.Double pt );


    /**
     * Check whether this container has an open connection
     * path to the destination container along the specified
     * line.
     */
    public boolean connected( 
        AnimalContainer dest, 
        Line2D.Double path );


    /**
     * Return the gate on which these coordinates sit, or null
     * if none.
     */
    public FieldGate findGate( Point2D.Double pt );
    
        
    /**
     * Return the edges to the neighbours around the perimeter 
     * of the field.
     */
    public TreeSet fringeEdges( Point2D.Double pos );


    /**
     * Return the edges to the neighbours around the perimeter 
     * of the field.
     */
    public TreeSet fringeEdges( DijkstraEdge dedge, LinkedList won );


    /**
     * Decide whether these coordinates are okay to drink from, e.g.,
     * in the corner of a field near a gapless gate.
     */
    public boolean onGate( Point2D.Double pt );
}
