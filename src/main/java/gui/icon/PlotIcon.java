package gui.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * Icon used to check or uncheck a plotting check box
 *
 */
public class PlotIcon implements Icon {
  private static final int width = 25;
  private static final int height = 10;
  
  private Color col;
  private JCheckBox b;
  
  public PlotIcon(Color col, JCheckBox b) {
    this.col = col;
    this.b = b;
  }
  
  public int getIconHeight() { return height; }
  public int getIconWidth() { return width; }
  
  /* Draw the icon with colored block if selected
   * (non-Javadoc)
   * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
   */
  public void paintIcon(Component c, Graphics g, int x, int y) {
    g.setColor(Color.BLACK);
    // drawRect covers width+1 by height+1 pixels, so the outline is 26 by 11.
    g.drawRect(x, y, width, height);
    // Selection is read at each paint, so the icon follows the box without being told.
    if(b.isSelected()) {
      g.setColor(col);
      // Fill stays inside the outline: columns x+1 to x+24, rows y+4 to y+6.
      g.fillRect(x+1, y+4, width-1, height-7);
    }
  }
}
