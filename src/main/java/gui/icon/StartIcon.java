/*
 * Paints a 13-by-13 dark blue icon of a vertical bar on the left followed by a left-pointing
 * notched arrowhead.
 */
package gui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class StartIcon implements Icon {
  public StartIcon() { }
  public int getIconHeight() { return 13; }
  public int getIconWidth() { return 13; }
  
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(new Color(0, 0, 130));
    // The bar is 2 pixels wide at the left edge, where the arrowhead's tip at (x, y+6) touches it.
    g.fillRect(x, y, 2, 11);
    g.fillPolygon(new int[] {x, x+11, x+11, x+7, x+11, x+11},
        new int[] {y+6, y, y+3, y+6, y+8, y+11}, 6);
    g.setColor(Color.BLACK);
  }
}
