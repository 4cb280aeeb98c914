package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A piece of furniture in the house: the catalogue item and the way it faces (0 or 1).
 */
public final class Furniture extends Actor {
   public short itemId;
   public byte direction;

   public final void paint(Graphics g) {
      ShopItem item = Catalog.findItem(this.itemId);
      int left = this.x + item.offsetX;
      Catalog.drawImage(g, item.imageId, left * BaseScreen.scale, (this.y + item.offsetY) * BaseScreen.scale, 0);
      // A dark corner marks the side the piece faces.
      g.setColor(0);
      g.fillRect((this.direction == 0 ? left : left + Catalog.images[item.imageId].width - 4) * BaseScreen.scale, (this.y + item.offsetY) * BaseScreen.scale,
         4 * BaseScreen.scale, 4 * BaseScreen.scale);
   }
}
