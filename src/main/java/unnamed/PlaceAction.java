package unnamed;

/**
 * "Đặt" in tile mode: paints the chosen tile at the cursor.
 */
public final class PlaceAction implements Action {
   private final HouseScene house;

   public PlaceAction(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      this.house.placeTile();
   }
}
