package unnamed;

// Buys the item for its first price (xu).
final class MoneyBuyCommand implements Action {
   private final ItemTemplate item;

   MoneyBuyCommand(ItemTemplate item) {
      this.item = item;
   }

   public final void perform() {
      Messenger.getInstance().sendBuy(this.item.id, 1);
   }
}
