package unnamed;

/**
 * "Về nhà": enters the area of the player's home and visits it.
 */
public final class GoHomeAction implements Action {
   public GoHomeAction(HouseScene house) {
   }

   public final void perform() {
      GameScreen.pendingVisitId = main.GameMidlet.player.id;
      GameScreen.getInstance().leaveFor(main.GameMidlet.player.homeId);
   }
}
