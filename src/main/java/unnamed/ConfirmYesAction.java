package unnamed;

/**
 * "Có": pays for the tile edit.
 */
public final class ConfirmYesAction implements Action {
   public ConfirmYesAction(HouseScene house) {
   }

   public final void perform() {
      main.GameCanvas.showLoading();
      Messenger.getInstance().send(Opcodes.CONFIRM_TILES, 1);
   }
}
