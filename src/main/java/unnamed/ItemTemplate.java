package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item of the catalogue. parentIndex is the index of the parent template (-1 none, -2 never
 * listed nor worn); prices are [0] xu and [1] lượng, 0 when not sold for that one; partType is 10
 * trousers, 20 shirt, 30 to 50 the head's parts, -1 the special item.
 */
public final class ItemTemplate extends WearableItem {
   public short id;
   public int parentIndex;
   public int[] prices = new int[2];
   public int shopType;
   public byte partType;
   public String name;
   public String description;

   // The art is missing: a square in the item's colour (the colour of its band on an avatar),
   // centred on x, y, the one anchor the shop uses.
   public final void draw(Graphics g, int x, int y, int frame, int anchor) {
      int size = 16 * BaseScreen.scale;
      g.setColor(this.id * 0x2F3B47 & 0xFFFFFF);
      g.fillRect(x - size / 2, y - size / 2, size, size);
   }
}
