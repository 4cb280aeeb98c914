package unnamed;

/**
 * Buys the piece at the cursor with its first price (xu).
 */
public final class PayFirstAction implements Action {
   private final HouseScene house;
   private final ShopItem item;
   private final String query;

   public PayFirstAction(HouseScene house, ShopItem item, String query) {
      this.house = house;
      this.item = item;
      this.query = query;
   }

   public final void perform() {
      GameService.getInstance().buyItem(this.item.id, HouseScene.getTileX(this.house), HouseScene.getTileY(this.house), 1);
      // The group's strip opens again for the next piece.
      HouseScene.showSearchResults(this.house, this.query);
   }
}
