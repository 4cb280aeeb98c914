package unnamed;

// An entry of the server's menu: reports its index for the menu's slot and waits for the answer.
final class SlotChoiceCommand implements Action {
   private final int slot;
   private final int choice;

   SlotChoiceCommand(int slot, int choice) {
      this.slot = slot;
      this.choice = choice;
   }

   public final void perform() {
      Messenger.getInstance().sendSlot(this.slot, this.choice);
      main.GameCanvas.showLoading();
   }
}
