/*
 * Keeps its house and ends furniture placement through HouseScene.triggerExitPlacement when run.
 */
package unnamed;

/**
 * "Xong" while editing furniture.
 */
public final class EditDoneAction implements Action {
   private final HouseScene house;

   public EditDoneAction(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      HouseScene.triggerExitPlacement(this.house);
   }
}
