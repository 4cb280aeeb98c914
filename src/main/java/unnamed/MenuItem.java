package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuItem {
   public String label;
   public Action action;

   public MenuItem(String label, Action action) {
      this.label = label;
      this.action = action;
   }

   // Draws the entry in its cell of the popup menu; subclasses draw richer cells.
   public void paint(Graphics g, int x, int y, int width, int height, boolean selected) {
      main.GameCanvas.font.drawString(g, this.label, x + 4, y + 2, 0);
   }
}
