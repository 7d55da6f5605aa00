/*
 * Paints a green plus sign from two crossing bars in an 11-pixel-high, 13-pixel-wide icon.
 */
package gui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class PlusIcon implements Icon {
  public static final Color ICON_COLOR = new Color(0, 190, 0);
  public PlusIcon() { }
  public int getIconHeight() { return 11; }
  public int getIconWidth() { return 13; }
  
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(ICON_COLOR);
    g.fillRect(x, y+4, 11, 3);
    // The vertical bar covers columns 4 to 6, matching the horizontal bar's rows 4 to 6, so the
    // cross is symmetric within 11 by 11.
    g.fillRect(x+4, y, 3, 11);
    g.setColor(Color.BLACK);
  }
}
