package unnamed;

import java.util.Vector;

/**
 * A piece of furniture of the catalogue. name is "Group:Name"; placement 0 is not sold and 2 hangs
 * on a wall; blockType gives the cell code of its footprint (TilePoint offsets from its cell).
 */
public final class ShopItem {
   public short id;
   public String name;
   public byte placement;
   public byte blockType;
   public Vector footprint = new Vector();
   public int primaryPrice;
   public int secondaryPrice;
   public int imageId;
   public int offsetX;
   public int offsetY;
}
