package unnamed;

/**
 * Buys the piece at the cursor with its second price (lượng).
 */
public final class PaySecondAction extends PayFirstAction {
   public PaySecondAction(HouseScene house, ShopItem item, String query) {
      super(house, item, query, 2);
   }
}
