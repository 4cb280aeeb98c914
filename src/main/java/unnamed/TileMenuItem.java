package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A cell of the tile picker: the tile itself, and above the strip the name and price of the
 * selected one.
 */
public final class TileMenuItem extends MenuItem {
   private final int tileIndex;

   public TileMenuItem(HouseScene house, String label, Action action, int tileIndex) {
      super(label, action);
      this.tileIndex = tileIndex;
   }

   public final void paint(Graphics g, int x, int y, int width, int height, boolean selected) {
      int size = 24 * BaseScreen.scale;
      World.tileSet.drawFrame(this.tileIndex, x + (width - size) / 2, y + (height - size) / 2, 0, 0, g);
      if (selected) {
         main.GameCanvas.font.drawString(g, this.label, main.GameCanvas.centerX, y - main.GameCanvas.font.getHeight(), 2);
      }
   }
}
