/*
 * Paints a 13-by-13 blue left-pointing notched arrowhead, tipped at (x, y+6) and notched at x+7.
 */
package gui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class LeftIcon implements Icon {
  public LeftIcon() { }
  public int getIconHeight() { return 13; }
  public int getIconWidth() { return 13; }
  
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(Color.BLUE);
    g.fillPolygon(new int[] {x, x+11, x+11, x+7, x+11, x+11}, 
        new int[] {y+6, y, y+3, y+6, y+8, y+11}, 6);
    // Resets the color to black so later painting with this Graphics is not blue.
    g.setColor(Color.BLACK);
  }
}
