/*
 * Turns a placed piece and reports it to the server as a move to its own cell.
 */
package unnamed;

/**
 * "Xoay": turns the piece the other way.
 */
public final class RotateItemAction implements Action {
   private final Furniture furniture;

   public RotateItemAction(HouseScene house, Furniture furniture) {
      this.furniture = furniture;
   }

   public final void perform() {
      // The direction flips between 0 and 1.
      this.furniture.direction = (byte)(1 - this.furniture.direction);
      // Pixel positions become cells of 24 pixels.
      int x = this.furniture.x / 24;
      int y = this.furniture.y / 24;
      GameService.getInstance().moveItem(this.furniture.itemId, x, y, x, y, this.furniture.direction);
   }
}
