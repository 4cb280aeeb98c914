package unnamed;

/**
 * Buys the piece at the cursor with its second price (lượng).
 */
public final class PaySecondAction implements Action {
   private final HouseScene house;
   private final ShopItem item;
   private final String query;

   public PaySecondAction(HouseScene house, ShopItem item, String query) {
      this.house = house;
      this.item = item;
      this.query = query;
   }

   public final void perform() {
      GameService.getInstance().buyItem(this.item.id, HouseScene.getTileX(this.house), HouseScene.getTileY(this.house), 2);
      // The group's strip opens again for the next piece.
      HouseScene.showSearchResults(this.house, this.query);
   }
}
