package unnamed;

/**
 * A visitor of the kick list: asks the server to send them out.
 */
public final class PlayerChoiceAction implements Action {
   private final Avatar visitor;

   public PlayerChoiceAction(HouseScene house, Avatar visitor) {
      this.visitor = visitor;
   }

   public final void perform() {
      Messenger.getInstance().send(Opcodes.KICK, this.visitor.id);
   }
}
