package unnamed;

/**
 * "Chọn" in tile mode: the tile picker again.
 */
public final class ChooseAction implements Action {
   private final HouseScene house;

   public ChooseAction(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      HouseScene.triggerEnterPlacement(this.house);
   }
}
