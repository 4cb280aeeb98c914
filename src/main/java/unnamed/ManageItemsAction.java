package unnamed;

/**
 * "Chuyển, bán đồ": a cursor to pick furniture to move, turn or sell.
 */
public final class ManageItemsAction implements Action {
   private final HouseScene house;

   public ManageItemsAction(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      HouseScene.beginEditing(this.house);
   }
}
