/*
 * Paints a 23-by-13 blue icon of two right-pointing notched arrowheads placed side by side.
 */
package gui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class JumpRightIcon implements Icon {
  public JumpRightIcon() { }
  public int getIconHeight() { return 13; }
  public int getIconWidth() { return 23; }
  
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(new Color(0, 0, 190));
    g.fillPolygon(new int[] {x+11, x, x, x+5, x, x},
      new int[] {y+6, y, y+3, y+6, y+8, y+11}, 6);
    // The second arrowhead repeats the first shifted 10 pixels right, so the first tip at x+11
    // overlaps the second arrow's back edge.
    g.fillPolygon(new int[] {x+21, x+10, x+10, x+15, x+10, x+10}, 
      new int[] {y+6, y, y+3, y+6, y+8, y+11}, 6);
    // Resets the color to black for later painting.
    g.setColor(Color.BLACK);
  }
}
