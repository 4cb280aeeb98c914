/*
 * Closes the screen held by the owner of the tab menu command it was made with.
 */
package unnamed;

public final class CloseChatCommand implements Action {
   private final TabMenuCommand owner;

   CloseChatCommand(TabMenuCommand tabMenu) {
      this.owner = tabMenu;
   }

   public final void perform() {
      this.owner.owner.close();
   }
}
