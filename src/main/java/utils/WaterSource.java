/*
 * Holds a position, an AnimalContainer and a float distance, and orders instances by ascending
 * distance so they can be sorted nearest first.
 */
package utils;

import java.awt.Point;

import sim.pasture.AnimalContainer;

public class WaterSource implements Comparable{
	private Point pos;
	private AnimalContainer container;
	private float dist;
		
	public WaterSource (Point p, AnimalContainer c, float d){
		pos= p;
		container= c;
		dist= d;
	}
	
	public Point getPos () { return pos;	}
	public AnimalContainer getContainer(){ return container;}
	public float dist() { return dist; }
	/**
	 * Compares by distance, then by x, then by y of the position. For example, two sources at
	 * distance 3 at (1,5) and (2,0) put (1,5) first.
	 */
	public int compareTo(Object o){
		
		if (o instanceof WaterSource){
			if (dist > ((WaterSource)o).dist())
				return 1;
			else if (dist < ((WaterSource)o).dist())
				return -1;
			else {
				// The same object compares as 0 without reading positions.
				if (dist == ((WaterSource)o).dist() && this.equals(o))
					return 0;
				
				if (pos.x > ((WaterSource)o).getPos().x)
					return 1;
				else if (pos.x < ((WaterSource)o).getPos().x)
					return -1;
				
				if (pos.y > ((WaterSource)o).getPos().y)
					return 1;
				else if (pos.y < ((WaterSource)o).getPos().y)
					return -1;
			}
		
		}
		
		return 0;
	}
}
