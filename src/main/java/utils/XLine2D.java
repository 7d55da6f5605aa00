package utils;

import java.awt.geom.Line2D;

public abstract class XLine2D extends Line2D{
	/**
	 * Any shared endpoint gives false before Line2D's own segment test runs.
	 */
	public static boolean linesIntersect (int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4){
		//If a line shares an endpoint with another line it doesn't count as an intersect
		//FIXME (whole line could intersect, and still just touch the  endpoints!!!!
		
		if (x1 == x3 && y1 == y3 ||
			x1 == x4 && y1 == y4 ||
			x2 == x3 && y2 == y3 ||
			x2 == x4 && y2 == y4	)
				return false;
		else return Line2D.linesIntersect(x1, y1, x2, y2, x3, y3, x4, y4);	
	}
}
