/*
 * When run, opens the shop menu of the house it was created with.
 */
package unnamed;

public final class EditHouseAction implements Action {
   private final HouseScene house;

   public EditHouseAction(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      this.house.showShopMenu();
   }
}
