/*
 * Each cell draws its image at the top and two centred text lines at the bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A cell of the furniture strip: the piece's image, name and price.
 */
public final class ShopMenuItem extends MenuItem {
   private final ShopItem item;
   private final String price;
   private final String name;

   public ShopMenuItem(HouseScene house, String label, Action action, ShopItem item, int rowHeight, String price, String name) {
      super(label, action);
      this.item = item;
      this.price = price;
      this.name = name;
   }

   public final void paint(Graphics g, int x, int y, int width, int height, boolean selected) {
      int lineHeight = main.GameCanvas.font.getHeight();
      // The image is centred: the cell width minus the scaled image width, halved.
      Catalog.drawImage(g, this.item.imageId, x + (width - Catalog.images[this.item.imageId].width * BaseScreen.scale) / 2, y + 4, 0);
      // The name sits two lines above the bottom. The price, in textFont, sits one line above the
      // bottom.
      main.GameCanvas.font.drawString(g, this.name, x + width / 2, y + height - 2 * lineHeight - 2, 2);
      main.GameCanvas.textFont.drawString(g, this.price, x + width / 2, y + height - lineHeight - 2, 2);
   }
}
