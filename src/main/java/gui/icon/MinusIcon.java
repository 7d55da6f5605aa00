/*
 * Paints a red horizontal bar as a minus sign in an 11-pixel-high, 13-pixel-wide icon.
 */
package gui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class MinusIcon implements Icon {
  public static final Color ICON_COLOR = new Color(195, 0, 0);
  public MinusIcon() { }
  public int getIconHeight() { return 11; }
  public int getIconWidth() { return 13; }
  
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(ICON_COLOR);
    // The bar is 11 wide and 3 tall, and covers rows 4 to 6, which centres it within the 11-pixel
    // height.
    g.fillRect(x, y+4, 11, 3);
    g.setColor(Color.BLACK);
  }
}
