package unnamed;

// "Đóng": closes the panel, back to the shop's scene and the server's menu, and reports the slot.
final class ShopCloseCommand implements Action {
   private final ItemShop shop;

   ShopCloseCommand(ItemShop shop) {
      this.shop = shop;
   }

   public final void perform() {
      this.shop.purchasing = false;
      this.shop.resetCommands();
      this.shop.close();
   }
}
