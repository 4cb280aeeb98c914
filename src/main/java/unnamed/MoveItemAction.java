package unnamed;

/**
 * "Di chuyển": picks the piece up to follow the cursor, off its footprint (dragOffset keeps
 * its cell); "Đặt" (this again) drops it where it fits and tells the server.
 */
public final class MoveItemAction implements Action {
   private final HouseScene house;
   private final int index;
   private final Furniture furniture;
   // The item editing commands, back once the piece is down.
   private MenuItem select;
   private MenuItem done;

   public MoveItemAction(HouseScene house, int index, Furniture furniture) {
      this.house = house;
      this.index = index;
      this.furniture = furniture;
   }

   public final void perform() {
      if (this.select == null) {
         HouseScene.setItemIndex(this.house, this.index);
         HouseScene.triggerClearFootprint(this.house, this.furniture);
         HouseScene.setDragOffset(this.house, new TilePoint(HouseScene.getTileX(this.house), HouseScene.getTileY(this.house)));
         HouseScene.setPendingMove(this.house, true);
         this.select = this.house.leftCommand;
         this.done = this.house.rightCommand;
         this.house.leftCommand = new MenuItem("Đặt", this);
         this.house.rightCommand = null;
      } else if (!HouseScene.tryPlaceItem(this.house, Catalog.findItem(this.furniture.itemId))) {
         TilePoint from = HouseScene.getDragOffset(this.house);
         this.furniture.x = HouseScene.getTileX(this.house) * 24;
         this.furniture.y = HouseScene.getTileY(this.house) * 24;
         GameService.getInstance().moveItem(this.furniture.itemId, from.x, from.y, this.furniture.x / 24, this.furniture.y / 24, this.furniture.direction);
         HouseScene.stampFootprint(this.furniture);
         if (HouseScene.isStackableAt(this.house, this.furniture)) {
            this.furniture.y++;
         }

         World.sortObjects(World.objects);
         HouseScene.setItemIndex(this.house, -1);
         HouseScene.setPendingMove(this.house, false);
         this.house.leftCommand = this.select;
         this.house.rightCommand = this.done;
      }
   }
}
