/*
 * Closes the chat screen's current tab, reached through the tab menu command that created it.
 */
package unnamed;

public final class CloseTabCommand implements Action {
   private TabMenuCommand owner;

   CloseTabCommand(TabMenuCommand tabMenu) {
      this.owner = tabMenu;
   }

   public final void perform() {
      this.owner.owner.closeTab(this.owner.owner.getTab(this.owner.owner.currentTab));
   }
}
