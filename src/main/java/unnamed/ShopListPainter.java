package unnamed;

/**
 * Runs when the furniture strip closes: the house leaves any cursor mode (choosing a piece
 * then starts its own).
 */
public final class ShopListPainter implements Action {
   private final HouseScene house;

   public ShopListPainter(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      HouseScene.triggerExitPlacement(this.house);
   }
}
