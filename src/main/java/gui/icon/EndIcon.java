/*
 * Paints a 13-by-13 dark blue icon: a right-pointing notched arrowhead with a vertical bar across
 * its tip.
 */
package gui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class EndIcon implements Icon {
  public EndIcon() { }
  public int getIconHeight() { return 13; }
  public int getIconWidth() { return 13; }
  
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(new Color(0, 0, 130));
    g.fillRect(x+9, y, 2, 11);
    // Vertices trace the arrowhead, with its tip at (x+11, y+6) and a notch at x+5 between the two
    // rear points.
    g.fillPolygon(new int[] {x+11, x, x, x+5, x, x}, 
      new int[] {y+6, y, y+3, y+6, y+8, y+11}, 6);
  }
}
