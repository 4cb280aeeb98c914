package unnamed;

/**
 * Gives up placing the piece from the shop.
 */
public final class CancelPurchaseAction implements Action {
   private final HouseScene house;

   public CancelPurchaseAction(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      HouseScene.triggerExitPlacement(this.house);
   }
}
