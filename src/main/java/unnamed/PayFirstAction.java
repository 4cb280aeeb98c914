package unnamed;

/**
 * Buys the piece at the cursor with its first price (xu); PaySecondAction pays the second.
 */
public class PayFirstAction implements Action {
   private final HouseScene house;
   private final ShopItem item;
   private final String query;
   private final int currency;

   public PayFirstAction(HouseScene house, ShopItem item, String query) {
      this(house, item, query, 1);
   }

   PayFirstAction(HouseScene house, ShopItem item, String query, int currency) {
      this.house = house;
      this.item = item;
      this.query = query;
      this.currency = currency;
   }

   public final void perform() {
      GameService.getInstance().buyItem(this.item.id, HouseScene.getTileX(this.house), HouseScene.getTileY(this.house), this.currency);
      // The group's strip opens again for the next piece.
      HouseScene.showSearchResults(this.house, this.query);
   }
}
