package unnamed;

// Buys the item for its second price (lượng).
final class CoinBuyCommand implements Action {
   private final ItemTemplate item;

   CoinBuyCommand(ItemTemplate item) {
      this.item = item;
   }

   public final void perform() {
      Messenger.getInstance().sendBuy(this.item.id, 2);
   }
}
