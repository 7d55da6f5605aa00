/*
 * Gives gates and water in the pasture one shared draw call.
 */
package sim.pasture;

import java.awt.Graphics;

public interface FieldItem {
	public void draw(Graphics graphics);
}
