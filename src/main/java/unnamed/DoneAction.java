package unnamed;

/**
 * "Xong" in tile mode: ends painting and sends the changed tiles; the server answers with the
 * price (showResult). With no change the snapshot is dropped.
 */
public final class DoneAction implements Action {
   private final HouseScene house;

   public DoneAction(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      short[] before = this.house.savedTiles;
      HouseScene.setSelected(this.house, -1);
      HouseScene.setEditMode(this.house, -1);
      HouseScene.setLastX(this.house, -1);
      HouseScene.setLastY(this.house, -1);
      HouseScene.triggerPlayerReset(this.house);
      HouseScene.setPlacementActive(this.house, false);
      HouseScene.triggerExitPlacement(this.house);
      if (GameService.getInstance().sendTiles(before)) {
         main.GameCanvas.showLoading();
      } else {
         this.house.savedTiles = null;
      }
   }
}
