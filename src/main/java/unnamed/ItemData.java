/*
 * Holds the item catalogue in a static array that read replaces whole, and looks up items by id or
 * by the part type of worn items. read parses a short count, then fixed-order fields for each
 * item. getItem scans the array in order, so findPart does one full scan per worn part.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The item catalogue the server sends, and look-ups in it.
 */
public final class ItemData {
   public static ItemTemplate[] templates = new ItemTemplate[0];

   public static void read(DataInputStream in) throws IOException {
      ItemTemplate[] items = new ItemTemplate[in.readShort()];
      for (int index = 0; index < items.length; index++) {
         ItemTemplate item = new ItemTemplate();
         item.id = in.readShort();
         item.parentIndex = in.readShort();
         item.gender = in.readByte();
         item.prices[0] = in.readInt();
         item.prices[1] = in.readInt();
         item.shopType = in.readByte();
         item.partType = in.readByte();
         item.name = in.readUTF();
         item.description = in.readUTF();
         items[index] = item;
      }

      // The array is swapped in only after every item has been read, so a read that fails partway
      // leaves the previous catalogue in place.
      templates = items;
   }

   public static ItemTemplate getItem(short id) {
      for (int index = 0; index < templates.length; index++) {
         if (templates[index].id == id) {
            return templates[index];
         }
      }

      // No template has this id. With duplicate ids the first match in the array wins.
      return null;
   }

   // The worn part whose item has this part type, or null.
   public static WornItem findPart(int partType, Vector parts) {
      for (int index = 0; index < parts.size(); index++) {
         WornItem part = (WornItem)parts.elementAt(index);
         ItemTemplate item = getItem(part.itemId);
         if (item != null && item.partType == partType) {
            return part;
         }
      }

      return null;
   }

   public static String getName(ItemTemplate item) {
      return item.name;
   }

   public static String getDescription(ItemTemplate item) {
      return item.description;
   }
}
