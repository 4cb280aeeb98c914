package unnamed;

/**
 * "Bán": sells the piece; the server refunds it and removes it.
 */
public final class SellItemAction implements Action {
   private final Furniture furniture;

   public SellItemAction(HouseScene house, Furniture furniture) {
      this.furniture = furniture;
   }

   public final void perform() {
      main.GameCanvas.showLoading();
      GameService.getInstance().sellItem(this.furniture.itemId, this.furniture.x / 24, this.furniture.y / 24);
   }
}
