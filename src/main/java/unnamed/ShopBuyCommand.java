/*
 * Shows the detail and prices of the shop's selected template.
 */
package unnamed;

// "Mua": offers the selected item's prices.
final class ShopBuyCommand implements Action {
   private final ItemShop shop;

   ShopBuyCommand(ItemShop shop) {
      this.shop = shop;
   }

   public final void perform() {
      int selected = ItemShop.getSelected(this.shop);
      // The range check skips a selection of -1, or one past the end of the item list.
      if (selected >= 0 && selected < this.shop.items.size()) {
         ItemShop.showDetail((ItemTemplate)this.shop.items.elementAt(selected));
      }
   }
}
