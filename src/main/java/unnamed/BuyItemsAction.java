/*
 * Holds the house it was made for and opens that house's furniture group menu when run.
 */
package unnamed;

/**
 * "Mua đồ": the furniture groups.
 */
public final class BuyItemsAction implements Action {
   private final HouseScene house;

   public BuyItemsAction(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      HouseScene.showGroupMenu(this.house);
   }
}
