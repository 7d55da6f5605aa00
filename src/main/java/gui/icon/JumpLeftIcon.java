/*
 * Paints a 23-by-13 blue icon of two left-pointing notched arrowheads placed side by side.
 */
package gui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class JumpLeftIcon implements Icon {
  public JumpLeftIcon() { }
  public int getIconHeight() { return 13; }
  public int getIconWidth() { return 23; }
  
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(new Color(0, 0, 190));
    g.fillPolygon(new int[] {x, x+11, x+11, x+7, x+11, x+11}, 
      new int[] {y+6, y, y+3, y+6, y+8, y+11}, 6);
    // The second arrowhead repeats the first shifted 10 pixels right, so the two arrows share one
    // pixel column at x+10 to x+11.
    g.fillPolygon(new int[] {x+10, x+21, x+21, x+17, x+21, x+21},
      new int[] {y+6, y, y+3, y+6, y+8, y+11}, 6);
    // Resets the color to black for whatever paints next with this Graphics.
    g.setColor(Color.BLACK);
  }
}
