package unnamed;

/**
 * A tile of the picker: painting with it starts, floor tiles on floor (edit mode 1), wall
 * tiles on walls (0), from the cell painted last.
 */
public final class TileChoiceAction implements Action {
   private final HouseScene house;
   private final int index;

   public TileChoiceAction(HouseScene house, int index) {
      this.house = house;
      this.index = index;
   }

   public final void perform() {
      HouseScene.setSelected(this.house, this.index);
      HouseScene.setEditMode(this.house, this.index < HouseScene.getFloorTileLimit() ? 1 : 0);
      HouseScene.setPlacementActive(this.house, true);
      if (HouseScene.getLastX(this.house) != -1) {
         HouseScene.setTileX(this.house, HouseScene.getLastX(this.house));
         HouseScene.setTileY(this.house, HouseScene.getLastY(this.house));
      }
   }
}
