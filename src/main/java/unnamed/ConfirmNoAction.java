package unnamed;

/**
 * "Không": drops the tile edit; the server's result 2 rolls the tiles back.
 */
public final class ConfirmNoAction implements Action {
   public ConfirmNoAction(HouseScene house) {
   }

   public final void perform() {
      main.GameCanvas.showLoading();
      Messenger.getInstance().send(Opcodes.CONFIRM_TILES, 0);
   }
}
