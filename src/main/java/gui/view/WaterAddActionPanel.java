/*
 * Lets the user outline a new water area by clicking vertices, each snapped with findFieldVertex
 * on the water geometry. Accepted vertices collect in polyPoints, with the newest held in
 * lastPoint. Mouse moves update the end of a preview line drawn from lastPoint. A single click
 * adds a vertex only if the shape would not overlap existing fields, cross itself or repeat a
 * point. A double click validates the whole polygon, adds it to the simulation as FieldWater,
 * clears the state and returns to pasture mode.
 */
package gui.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;

import sim.Simulation;
import sim.pasture.FieldWater;

import utils.PathFinderMap;
import utils.WaterGeometry;
import utils.XLine2D;

public class WaterAddActionPanel extends ActionPanel
{

    /**
     * Holds the accepted vertices in click order, except the newest, which stays in lastPoint
     * until the next valid click moves it here; currentPoly therefore appends lastPoint to get the
     * full chain.
     */
    private LinkedList polyPoints = new LinkedList();
    private Point lastPoint;
    private WaterGeometry geom;

    /**
     * Snapped cursor position set by mouseMoved; paintComponent draws the preview line from
     * lastPoint to this point.
     */
    private int proxLineX;
    private int proxLineY;
    private boolean draw;

    public WaterAddActionPanel(Simulation _sim)
    {
        super(_sim);
        geom=sim.getWaterGeometry();
        draw=true;
    }

   public void paintComponent(Graphics g)
   {

        super.paintComponent(g);

        sim.drawPasture(g);

        if (polyPoints.size()>0)
        {
            drawPolySoFar(g);
        }

        g.setColor(Color.WHITE);
        if (lastPoint!=null)
        {
            sim.drawScaledLine(g,lastPoint.x, lastPoint.y, proxLineX, proxLineY);
        }
    }

    /**
     * Joins each pair of consecutive stored points, then joins the last one to lastPoint. This
     * needs lastPoint to be non-null, which holds whenever polyPoints is non-empty, because points
     * only enter the list from a non-null lastPoint.
     */
    public void drawPolySoFar(Graphics g)
    {
        Point thisPoint = new Point(0,0);
        boolean firstTime=true;
        g.setColor(Color.WHITE);

        Iterator it = polyPoints.iterator();
        while(it.hasNext())
        {
            if(firstTime)
            {
                firstTime=false;
                thisPoint=(Point)it.next();
            }
            else
            {
                Point nextPoint=(Point)it.next();
                int x0=thisPoint.x;
                int y0=thisPoint.y;
                int x1=nextPoint.x;
                int y1=nextPoint.y;
                sim.drawScaledLine(g,x0,y0,x1,y1);
                thisPoint = nextPoint;
            }

        }
        //hah, now it's at the last point
        sim.drawScaledLine(g,thisPoint.x, thisPoint.y, lastPoint.x, lastPoint.y);
    }


    public Polygon currentPoly()
    {
        Polygon pgn = new Polygon();
        for (Iterator it=polyPoints.iterator(); it.hasNext(); )
        {
            Point pt = (Point)it.next();
            pgn.addPoint(pt.x, pt.y);
        }
        if (lastPoint!=null)
        {
            pgn.addPoint(lastPoint.x, lastPoint.y);
        }
        return pgn;
	}

	/**
		This gets the current points that have been added and adds a temp one to go to where the mouse cursor last was.
	*/
	public Polygon currentPoly(int ix, int iy)
    {
		Polygon pgn = currentPoly();
		pgn.addPoint(ix, iy);
		return pgn;
	}

	/**
	 * Tests the proposed segment from lastPoint to the new point against each edge of the chain so
	 * far. For example, with stored points A and B and lastPoint C, it checks edges AB and BC.
	 * With fewer than two stored points it always reports no overlap.
	 */
	public boolean selfOverlap(int proposedX, int proposedY)
    {
		if (polyPoints.size()<2)
        {
			return false;
		}
		Polygon pgn = new Polygon();
		//add existing points
        for (Iterator it = polyPoints.iterator(); it.hasNext();)
        {
            Point pt=(Point)it.next();
            pgn.addPoint(pt.x, pt.y);
        }
		//add the last point, since it's not in polyPoints
		if (lastPoint!=null)
        {
            pgn.addPoint(lastPoint.x, lastPoint.y);
        }

		// check all lines - EXCEPT the proposed one - for intersection
		for(int i=0; i<pgn.npoints-1;i++)
        {
			if(XLine2D.linesIntersect(pgn.xpoints[i], pgn.ypoints[i], pgn.xpoints[i+1], pgn.ypoints[i+1], lastPoint.x, lastPoint.y, proposedX, proposedY))
            {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matching uses Point.equals, which compares coordinates, over the stored points and
	 * lastPoint.
	 */
	public boolean duplicatePoint(int x, int y)
    {
		Point nuP = new Point(x,y);
		for (Iterator it = polyPoints.iterator(); it.hasNext();)
        {
            Point pt=(Point)it.next();
            if (pt.equals(nuP))
            {
                return true;
            }
        }
		if (lastPoint!=null && lastPoint.equals(nuP))
        {
			return true;
		}
		return false;
	}

	public void mouseSingleClicked(MouseEvent e)
    {
		Point2D.Double scaledPoint = sim.scaledMousePos(e.getX(),e.getY());

		Point curP = geom.findFieldVertex(scaledPoint);
		// The first accepted click only sets lastPoint; each later accepted click first pushes the
		// previous lastPoint into polyPoints.
		if(!geom.potentialOverlapFields(currentPoly(curP.x,curP.y)) && !selfOverlap(curP.x,curP.y) && !duplicatePoint(curP.x,curP.y))
        {
			if (lastPoint!=null)
            {
                polyPoints.add(lastPoint);
            }
			lastPoint=curP;
			repaint();
		}

    }

 	public void mouseDoubleClicked(MouseEvent e)
    {
 		// Finishing needs lastPoint plus at least two stored points, so three vertices in all. The
 		// polygon must not overlap existing water, must not cross itself and must pass
 		// PathFinderMap.willBeDetected; otherwise the double click is ignored and drawing
 		// continues.
 		if (lastPoint!=null && !geom.overlapFields(currentPoly(lastPoint.x,lastPoint.y)) && !selfOverlap(lastPoint.x,lastPoint.y) && PathFinderMap.willBeDetected(sim, currentPoly(lastPoint.x,lastPoint.y)))
        {
            if (polyPoints.size()>1)
            {
                Polygon pg = currentPoly();
                if(pg!=null)
                {
                    FieldWater newWater = new FieldWater(pg,sim);
                    sim.addWater(newWater);
                }
                // Clearing the chain before the mode change leaves the panel empty for the next
                // water area.
                polyPoints = new LinkedList();
                lastPoint = null;
                sim.setMode(Simulation.MODE_PASTURE);
                repaint();
            }
		}
    }

	public void mouseMoved(MouseEvent e)
    {
		super.mouseMoved(e);
		Point2D.Double scaledPoint = sim.scaledMousePos(mouseX,mouseY);

		Point curP = geom.findFieldVertex(scaledPoint);
		proxLineX = curP.x;
		proxLineY = curP.y;

		repaint();
	}
}
