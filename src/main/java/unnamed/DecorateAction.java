package unnamed;

/**
 * "lát gạch, sơn tường": the tile picker, once the tile definitions are in.
 */
public final class DecorateAction implements Action {
   private final HouseScene house;

   public DecorateAction(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      if (HouseScene.getTileDefs(this.house) == null) {
         this.house.requestTileDefs();
      } else {
         HouseScene.triggerEnterPlacement(this.house);
      }
   }
}
