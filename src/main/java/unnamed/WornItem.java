/*
 * Wraps one item id; the no-argument constructor leaves it 0.
 */
package unnamed;

public final class WornItem {
   public short itemId;

   public WornItem() {
   }

   public WornItem(short itemId) {
      this.itemId = itemId;
   }
}
