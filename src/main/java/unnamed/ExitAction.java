package unnamed;

/**
 * "Thoát": leaves the house; the server answers with the map.
 */
public final class ExitAction implements Action {
   public ExitAction(HouseScene house) {
   }

   public final void perform() {
      HouseScene.sendExitRequest();
   }
}
