package unnamed;

// The "Đóng" the shop's constructor builds and does not keep: the same as ShopCloseCommand.
final class ShopExitCommand implements Action {
   private final ItemShop shop;

   ShopExitCommand(ItemShop shop) {
      this.shop = shop;
   }

   public final void perform() {
      new ShopCloseCommand(this.shop).perform();
   }
}
