/*
 * Builds a grid over the pasture that holds, for each cell, a distance to reachable water and a
 * one-step direction toward it, then answers lookups and draws both layers. The constructor sizes
 * the grid, findWater seeds water cells at distance zero, and growPath floods outward generation
 * by generation. During the flood, available decides whether a cell may be claimed and lets the
 * flood pass into open neighbouring containers. getDistance and getDirection map pasture
 * coordinates to cells through findCell, while the drawing methods and toString only read the
 * finished grids. An instance made without a Simulation has no grids: its lookups return -1 or the
 * zero vector and its drawing does nothing.
 */
package utils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import sim.Simulation;
import sim.pasture.AnimalContainer;
import sim.pasture.FieldWater;

public class PathFinderMap implements Serializable
{
	public static final float RELATIVE_CELL_SIZE = 1.3f; // Cell side length in METER units
	/**
	 * Cost of a diagonal step in cell units, against 1 for an orthogonal step.
	 */
	public static final float ROOT_TWO = (float) Math.sqrt(2);

	/**
	 * Cell side in pasture units: RELATIVE_CELL_SIZE times METER, truncated and at least 1, so
	 * METER 10 gives 13.
	 */
	private int MAP_CELL_SIZE;
	/**
	 * Larger pasture side in metres; drawDistance colours this distance full red.
	 */
	private int MAX_DIST;
	/**
	 * Larger grid dimension, counted in cells.
	 */
	private int MAX_CELL_DIST;
	private static final byte NE = 1; // Directions
	private static final byte SE = 2;
	private static final byte SW = 3;
	private static final byte NW = 4;
	private static final byte N = 5;
	private static final byte E = 6;
	private static final byte S = 7;
	private static final byte W = 8;
	/**
	 * Marks a seed cell; 0, the default byte, marks a cell the flood never reached, and NE to W
	 * name the neighbour the cell was reached from.
	 */
	private static final byte WATER = 9;
	
	private Simulation sim;
	/**
	 * Direction codes indexed [x][y], with x running across the pasture width.
	 */
	private byte[][] map;
	/**
	 * Distance to water in cell units: -1 until reached, 0 at water.
	 */
	private float[][] dist;
	private Dimension pastureSize;
	private LinkedList water;
	
	/**
	 * Gives an empty map whose lookups return -1 or the zero vector and whose drawing does
	 * nothing.
	 */
	public PathFinderMap()
	{
		sim = null;
		map = null;
		dist = null;
		pastureSize = null;
		water = null;
	}
	
	public PathFinderMap(Simulation theSim)
	{
		sim = theSim;
		water = sim.getWaterGeometry().water;
		pastureSize = sim.getPastureSize();
		
		// MAX_DIST is used for visualisation
		if(pastureSize.width > pastureSize.height)
			MAX_DIST = (int)(pastureSize.width / sim.METER);
		else
			MAX_DIST = (int)(pastureSize.height / sim.METER);
		
		MAP_CELL_SIZE = (int)(RELATIVE_CELL_SIZE * sim.METER);
		if(MAP_CELL_SIZE == 0) MAP_CELL_SIZE = 1;
		
		// Ceiling division, so a partial cell at the far edge still gets a cell: width 100 with
		// cell 13 gives 112/13 = 8 cells, covering 104 units.
		int xCellDim = (pastureSize.width + MAP_CELL_SIZE - 1) / MAP_CELL_SIZE;
		int yCellDim = (pastureSize.height + MAP_CELL_SIZE - 1) / MAP_CELL_SIZE;
		
		if(yCellDim > xCellDim) MAX_CELL_DIST = yCellDim;
		else MAX_CELL_DIST = xCellDim;
		
		map = new byte[xCellDim][yCellDim];
		dist = initDist(xCellDim, yCellDim);
		// With no water every dist entry stays -1 and every map entry 0.
		if(water.size() > 0) growPath(findWater());
	}
	
	/**
	 * -1 marks unreached; getDistance scales it, so an unreached cell reports a negative distance.
	 */
	public float[][] initDist(int x, int y)
	{
		float[][] theDist = new float[x][y];
		for(int i = 0; i < x; i++)
			for(int j = 0; j < y; j++)
				theDist[i][j] = -1f;
		return theDist;
	}
	
	/**
	 * A cell becomes a seed when a water polygon contains its centre and a field is found for its
	 * corner and size; it is tagged with that field so growth starts inside it. A cell in water
	 * but in no field is left unseeded.
	 */
	private TreeSet findWater()
	{
		TreeSet sources = new TreeSet();
		for(int x = 0; x < map.length; x++)
			for(int y = 0; y < map[0].length; y++)
			{
				Point point = findPoint(x, y);
				for(Iterator i = water.iterator(); i.hasNext(); )
				{
					FieldWater fw = (FieldWater)i.next();
					if(fw.contains(centrePoint(point)))
					{
						AnimalContainer ac = sim.getFieldGeometry().findContainingField(point, MAP_CELL_SIZE);
						if(ac != null)
						{
							map[x][y] = WATER;
							dist[x][y] = 0;
							sources.add(new WaterSource(new Point(x, y), ac, 0));
						}
					}
				}
			}
			
		return sources;
	}
	
	/**
	 * A cell already reached is claimed again when a cheaper path arrives, which rewrites its
	 * direction and distance. The loop ends when a generation claims nothing.
	 */
	private void growPath(TreeSet sources)
	{
		// Each pass grows the orthogonal neighbours of all sources first,
		// then the diagonal ones.
		while(sources.size() > 0)
		{
			TreeSet newSources = new TreeSet();
			for(Iterator i = sources.iterator(); i.hasNext(); )
			{
				WaterSource source = (WaterSource)i.next();
				Point point = source.getPos();
				AnimalContainer ac = source.getContainer();
				
				// The cell to the west is reached from its east side, so it stores E; the same
				// reversal gives W, S and N below. A source at distance 2 gives its neighbour 3.
				if(withinBounds(point.x - 1, point.y)
					&& available(point.x - 1, point.y, ac, newSources, dist[point.x][point.y] + 1, E))
				{
					map[point.x - 1][point.y] = E;
					dist[point.x - 1][point.y] = dist[point.x][point.y] + 1;
					newSources.add(new WaterSource(new Point(point.x - 1, point.y), ac, dist[point.x][point.y] + 1));
				}
				if(withinBounds(point.x + 1, point.y)
					&& available(point.x + 1, point.y, ac, newSources, dist[point.x][point.y] + 1, W))
				{
					map[point.x + 1][point.y] = W;
					dist[point.x + 1][point.y] = dist[point.x][point.y] + 1;
					newSources.add(new WaterSource(new Point(point.x + 1, point.y), ac, dist[point.x][point.y] + 1));
				}
				if(withinBounds(point.x, point.y - 1)
					&& available(point.x, point.y - 1, ac, newSources, dist[point.x][point.y] + 1, S))
				{
					map[point.x][point.y - 1] = S;
					dist[point.x][point.y - 1] = dist[point.x][point.y] + 1;
					newSources.add(new WaterSource(new Point(point.x, point.y - 1), ac, dist[point.x][point.y] + 1));
				}
				if(withinBounds(point.x, point.y + 1)
					&& available(point.x, point.y + 1, ac, newSources, dist[point.x][point.y] + 1, N))
				{
					map[point.x][point.y + 1] = N;
					dist[point.x][point.y + 1] = dist[point.x][point.y] + 1;
					newSources.add(new WaterSource(new Point(point.x, point.y + 1), ac, dist[point.x][point.y] + 1));
				}
			}
			// Diagonal neighbours cost ROOT_TWO, about 1.414, and also store the direction back to
			// the source, so the cell at x-1, y-1 stores SE.
			for(Iterator i = sources.iterator(); i.hasNext(); )
			{
				WaterSource source = (WaterSource)i.next();
				Point point = source.getPos();
				AnimalContainer ac = source.getContainer();
				
				if(withinBounds(point.x - 1, point.y - 1)
					&& available(point.x - 1, point.y - 1, ac, newSources, dist[point.x][point.y] + ROOT_TWO, SE))
				{
					map[point.x - 1][point.y - 1] = SE;
					dist[point.x - 1][point.y - 1] = dist[point.x][point.y] + ROOT_TWO;
					newSources.add(new WaterSource(new Point(point.x - 1, point.y - 1), ac, dist[point.x][point.y] + ROOT_TWO));
				}
				if(withinBounds(point.x - 1, point.y + 1) 
					&& available(point.x - 1, point.y + 1, ac, newSources, dist[point.x][point.y] + ROOT_TWO, NE))
				{
					map[point.x - 1][point.y + 1] = NE;
					dist[point.x - 1][point.y + 1] = dist[point.x][point.y] + ROOT_TWO;
					newSources.add(new WaterSource(new Point(point.x - 1, point.y + 1), ac, dist[point.x][point.y] + ROOT_TWO));
				}
				if(withinBounds(point.x + 1, point.y - 1)
					&& available(point.x + 1, point.y - 1, ac, newSources, dist[point.x][point.y] + ROOT_TWO, SW))
				{
					map[point.x + 1][point.y - 1] = SW;
					dist[point.x + 1][point.y - 1] = dist[point.x][point.y] + ROOT_TWO;
					newSources.add(new WaterSource(new Point(point.x + 1, point.y - 1), ac, dist[point.x][point.y] + ROOT_TWO));
				}
				if(withinBounds(point.x + 1, point.y + 1)
					&& available(point.x + 1, point.y + 1, ac, newSources, dist[point.x][point.y] + ROOT_TWO, NW))
				{
					map[point.x + 1][point.y + 1] = NW;
					dist[point.x + 1][point.y + 1] = dist[point.x][point.y] + ROOT_TWO;
					newSources.add(new WaterSource(new Point(point.x + 1, point.y + 1), ac, dist[point.x][point.y] + ROOT_TWO));
				}
			}
			
			
			// Cells claimed in this generation, including those that available claimed for
			// neighbouring containers, seed the next generation.
			sources = newSources;		
		}
	}
	
	private boolean withinBounds(int x, int y)
	{
		return x >= 0 && x < map.length
				&& y >= 0 && y < map[0].length;
	}
	
	/**
	 * Returns true when the caller may claim the cell for ac: the cell is unset or currently
	 * farther than distance, and it lies in ac's area. Otherwise, if the cell's centre lies in an
	 * open neighbour and the cell is unset, the method claims the cell itself for that neighbour
	 * but returns false, so the caller writes nothing. Water cells hold 0 and never lose to a
	 * positive distance.
	 */
	private boolean available(int x, int y, AnimalContainer ac, TreeSet sources, float distance, byte dir)
	{
		// the distance measurements cause floating point errors
		// so blocks of cells may fail the test below and be added erroneously
		// or the distance measure may be without error but cause an invalid grid
		// e.g. positive diags from SW to NE, but orthogonal elements (and water) are in middle of block
		//
		// So a tiny random tolerance is applied to the comparison
		
		Point point = findPoint(x, y);
		
		// The jitter is at most 0.000005 either way, which is enough to settle near ties that come
		// only from float rounding.
		if((map[x][y] == 0 || dist[x][y] > distance + (Math.random() - 0.5) * 0.00001f)
				&& ac.ownsArea(new Point2D.Double(point.x, point.y), MAP_CELL_SIZE))
			return true;
		else
		{
			AnimalContainer neighbour = ac.findOpenNeighbours(centrePoint(point));
			if(neighbour != null && map[x][y] == 0)
			{
				map[x][y] = dir;
				dist[x][y] = distance;
				sources.add(new WaterSource(new Point(x, y), neighbour, distance));
			}
			return false;
		}
	}
	
	private Point findPoint(Point point)
	{
		return findPoint(point.x, point.y);
	}
	
	/**
	 * Converts cell indices to the cell's top-left corner in pasture units: cell (2, 0) with size
	 * 13 gives (26, 0).
	 */
	private Point findPoint(int x, int y)
	{
		return new Point(x * MAP_CELL_SIZE, y * MAP_CELL_SIZE);
	}
	
	private Point2D.Double centrePoint(Point point)
	{
		return centrePoint(point.x, point.y);
	}
	
	/**
	 * Adds half a cell to a corner, so (26, 0) becomes (32.5, 6.5).
	 */
	private Point2D.Double centrePoint(int x, int y)
	{
		return new Point2D.Double(x + ((double)MAP_CELL_SIZE / 2), y + ((double)MAP_CELL_SIZE / 2));
	}
	
	private Point findCell(Point point)
	{
		return findCell(point.x, point.y);
	}
	
	/**
	 * Integer division, so (27, 5) with size 13 gives cell (2, 0).
	 */
	private Point findCell(int x, int y)
	{
		return new Point(x / MAP_CELL_SIZE, y / MAP_CELL_SIZE);
	}
	
	/**
	 * The cast truncates toward zero, so 12.9 reads the same cell as 12.
	 */
	public float getDistance(double x, double y)
	{
		// Measured in metres
		return getDistance((int)x, (int)y);
	}
	
	/**
	 * Converts cell units to metres: distance 3 in 13-unit cells with METER 10 gives 3.9. An
	 * unreached cell gives a negative value, -1.3 in this case. A point outside the pasture, or a
	 * map with no sim, gives -1.
	 */
	public float getDistance(int x, int y)
	{
		if(sim != null && sim.withinPastureBounds(x, y))
		{
			Point cell = findCell(x, y);
			return (dist[cell.x][cell.y] * MAP_CELL_SIZE) / (float)sim.METER;
		}

		return -1;
	}
	
	public Vector2D getDirection(double x, double y)
	{
		return getDirection((int)x, (int)y);
	}
	
	/**
	 * The returned step is not normalised, so diagonals have length ROOT_TWO, and y grows
	 * southward. Water cells and unreached cells get Vector2D's small random vector; outside
	 * points get the zero vector.
	 */
	public Vector2D getDirection(int x, int y)
	{
		if(sim != null && sim.withinPastureBounds(x, y))
		{
			Point cell = findCell(x, y);
			switch(map[cell.x][cell.y])
			{
				case NE : return new Vector2D(1, -1);
				case SE : return new Vector2D(1, 1);
				case SW : return new Vector2D(-1, 1);
				case NW : return new Vector2D(-1, -1);
				case N : return new Vector2D(0, -1);
				case E : return new Vector2D(1, 0);
				case S : return new Vector2D(0, 1);
				case W : return new Vector2D(-1, 0);
				default : return new Vector2D();
			}
		}
		
		return new Vector2D(0, 0);
	}
	
	/**
	 * Repeats the constructor's cell size and grid arithmetic so it can run without an instance.
	 * Returns true when poly contains the centre of at least one grid cell, the point findWater
	 * tests.
	 */
	public static boolean willBeDetected(Simulation sim, Polygon poly)
	{
		Dimension pastureSize = sim.getPastureSize();
		int mapCellSize = (int)(RELATIVE_CELL_SIZE * sim.METER);
		if(mapCellSize == 0) mapCellSize = 1;
		
		int xCellDim = (pastureSize.width + mapCellSize - 1) / mapCellSize;
		int yCellDim = (pastureSize.height + mapCellSize - 1) / mapCellSize;
		
		// Stops at the first centre that falls inside poly; with cell size 13 the first centre
		// tested is (6.5, 6.5). Unlike findWater, this check does not also require a containing
		// field.
		for(int x = 0; x < xCellDim; x++)
			for(int y = 0; y < yCellDim; y++)
				if(poly.contains(
						x * mapCellSize + mapCellSize / 2.0,
						y * mapCellSize + mapCellSize / 2.0
						))
								return true;
		
		return false;
	}
	
	/**
	 * The layers are drawn only by drawDistance and drawDirection.
	 */
	public void draw(Graphics graphics)
	{
		if(sim == null) return;
		
		// Nothing to draw
	}
	
	public void drawDistance(Graphics graphics)
	{
		if(sim == null) return;
		
		for(int x = 0; x < map.length; x++)
			for(int y = 0; y < map[0].length; y++)
			{
				Point point = findPoint(x, y);
				// Divides metres by MAX_DIST metres and caps the result at 1: 25 of 100 gives
				// Color(0.25, 0, 0.75), moving from blue near water to red far from it.
				float r = getDistance(point.x, point.y) / MAX_DIST;
				if(r > 1) r = 1;
				
				// Skips water cells, which are 0, and unreached cells, which come out negative.
				if(r > 0)
				{
					graphics.setColor(new Color(r, 0f, 1-r));
					sim.fillScaledRect(graphics, point.x, point.y, MAP_CELL_SIZE, MAP_CELL_SIZE);
				}
			}
	}
	
	public void drawDirection(Graphics graphics)
	{
		if(sim == null) return;
		
		graphics.setColor(Color.WHITE);
		// The arrow shaft runs half a cell, from the centre to the edge; each of the two head
		// strokes is a quarter cell long.
		double r1 = MAP_CELL_SIZE / 2f;
		double r2 = MAP_CELL_SIZE / 4f;
		
		for(int x = 0; x < map.length; x++)
			for(int y = 0; y < map[0].length; y++)
			{
				Point point = findPoint(x, y);
				Point2D.Double centrePoint = centrePoint(point);
				
				switch(map[x][y])
				{
					case NE :
					{
						sim.drawScaledLine(graphics, centrePoint.x, centrePoint.y, centrePoint.x + r1, centrePoint.y - r1);
						sim.drawScaledLine(graphics, centrePoint.x + r1, centrePoint.y - r1, centrePoint.x + r1 - r2, centrePoint.y - r1);
						sim.drawScaledLine(graphics, centrePoint.x + r1, centrePoint.y - r1, centrePoint.x + r1, centrePoint.y - r1 + r2);
					}
					break;
					case SE :
					{
						sim.drawScaledLine(graphics, centrePoint.x, centrePoint.y, centrePoint.x + r1, centrePoint.y + r1);
						sim.drawScaledLine(graphics, centrePoint.x + r1, centrePoint.y + r1, centrePoint.x + r1 - r2, centrePoint.y + r1);
						sim.drawScaledLine(graphics, centrePoint.x + r1, centrePoint.y + r1, centrePoint.x + r1, centrePoint.y + r1 - r2);
					}
					break;
					case SW :
					{
						sim.drawScaledLine(graphics, centrePoint.x, centrePoint.y, centrePoint.x - r1, centrePoint.y + r1);
						sim.drawScaledLine(graphics, centrePoint.x - r1, centrePoint.y + r1, centrePoint.x - r1 + r2, centrePoint.y + r1);
						sim.drawScaledLine(graphics, centrePoint.x - r1, centrePoint.y + r1, centrePoint.x - r1, centrePoint.y + r1 - r2);
					}
					break;
					case NW :
					{
						sim.drawScaledLine(graphics, centrePoint.x, centrePoint.y, centrePoint.x - r1, centrePoint.y - r1);
						sim.drawScaledLine(graphics, centrePoint.x - r1, centrePoint.y - r1, centrePoint.x - r1 + r2, centrePoint.y - r1);
						sim.drawScaledLine(graphics, centrePoint.x - r1, centrePoint.y - r1, centrePoint.x - r1, centrePoint.y - r1 + r2);
					}
					break;
					case N :
					{
						sim.drawScaledLine(graphics, centrePoint.x, centrePoint.y, centrePoint.x, centrePoint.y - r1);
						sim.drawScaledLine(graphics, centrePoint.x, centrePoint.y - r1, centrePoint.x - r2, centrePoint.y - r1 + r2);
						sim.drawScaledLine(graphics, centrePoint.x, centrePoint.y - r1, centrePoint.x + r2, centrePoint.y - r1 + r2);
					}
					break;
					case E :
					{
						sim.drawScaledLine(graphics, centrePoint.x, centrePoint.y, centrePoint.x + r1, centrePoint.y);
						sim.drawScaledLine(graphics, centrePoint.x + r1, centrePoint.y, centrePoint.x + r1 - r2, centrePoint.y + r2);
						sim.drawScaledLine(graphics, centrePoint.x + r1, centrePoint.y, centrePoint.x + r1 - r2, centrePoint.y - r2);
					}
					break;
					case S :
					{
						sim.drawScaledLine(graphics, centrePoint.x, centrePoint.y, centrePoint.x, centrePoint.y + r1);
						sim.drawScaledLine(graphics, centrePoint.x, centrePoint.y + r1, centrePoint.x + r2, centrePoint.y + r1 - r2);
						sim.drawScaledLine(graphics, centrePoint.x, centrePoint.y + r1, centrePoint.x - r2, centrePoint.y + r1 - r2);
					}
					break;
					case W :
					{
						sim.drawScaledLine(graphics, centrePoint.x, centrePoint.y, centrePoint.x - r1, centrePoint.y);
						sim.drawScaledLine(graphics, centrePoint.x - r1, centrePoint.y, centrePoint.x - r1 + r2, centrePoint.y + r2);
						sim.drawScaledLine(graphics, centrePoint.x - r1, centrePoint.y, centrePoint.x - r1 + r2, centrePoint.y - r2);
					}
					break;
					default : break;
				}
			}
	}
	
	public String toString()
	{
		if(sim == null) return "";
		
		String str = "";
		
		// Each row is one y and each column one x. Opposite directions share a character, so the
		// text shows only line orientation, with 0 for water and a space for unreached cells.
		for(int y = 0; y < map[0].length; y++)
		{
			for(int x = 0; x < map.length; x++)
			{
				switch(map[x][y])
				{
					case NE : str += "/"; break;
					case SE : str += "\\"; break;
					case SW : str += "/"; break;
					case NW : str += "\\"; break;
					case N : str += "|"; break;
					case E : str += "-"; break;
					case S : str += "|"; break;
					case W : str += "-"; break;
					case WATER : str += "0"; break;
					default : str += " "; break;
				}
			}
			str += "\n";
		}
		
		return str;
	}
}
