package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The furniture catalogue the server sends (items and their images), and reading a record of the
 * phone's record store.
 */
public final class Catalog {
   public static Vector items = new Vector();
   public static ImageInfo[] images = new ImageInfo[0];

   public static ShopItem findItem(int id) {
      for (int index = 0; index < items.size(); index++) {
         ShopItem item = (ShopItem)items.elementAt(index);
         if (item.id == id) {
            return item;
         }
      }

      return null;
   }

   // The art is missing: an image is a box of its size in a shade of its own, top left at x, y
   // (anchor 0, the only one used).
   public static void drawImage(Graphics g, int imageId, int x, int y, int anchor) {
      ImageInfo image = images[imageId];
      g.setColor(imageId * 0x3A5F27 & 0xFFFFFF | 0x404040);
      g.fillRect(x, y, image.width * BaseScreen.scale, image.height * BaseScreen.scale);
      g.setColor(0x202020);
      g.drawRect(x, y, image.width * BaseScreen.scale - 1, image.height * BaseScreen.scale - 1);
   }

   // The first record of the named store, or null when there is none.
   public static DataInputStream openRecord(String name) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, false);
         byte[] data = store.getRecord(1);
         store.closeRecordStore();
         return new DataInputStream(new ByteArrayInputStream(data));
      } catch (Exception ex) {
         return null;
      }
   }
}
