package unnamed;

/**
 * A piece of the furniture strip: first it follows the cursor from the player's cell, then
 * "Đặt" (this again) asks for the price if it fits there; "Hủy" gives up.
 */
public final class ShopItemAction implements Action {
   private final HouseScene house;
   private final int index;
   private final String query;
   private boolean placing;

   public ShopItemAction(HouseScene house, int index, String query) {
      this.house = house;
      this.index = index;
      this.query = query;
   }

   public final void perform() {
      if (this.placing) {
         HouseScene.confirmItemPlacement(this.house, this.index, this.query);
      } else {
         this.placing = true;
         HouseScene.refreshCursor(this.house);
         HouseScene.setSelected(this.house, this.index);
         HouseScene.setPendingMove(this.house, true);
         HouseScene.setPlacementActive(this.house, true);
         this.house.leftCommand = new MenuItem("Đặt", this);
         this.house.centerCommand = null;
         this.house.rightCommand = new MenuItem("Hủy", new CancelPurchaseAction(this.house));
      }
   }
}
