/*
 * Builds the chat screen's option menu: a close-tab entry only when the current tab is not 0, then
 * a close entry.
 */
package unnamed;

import java.util.Vector;

public final class TabMenuCommand implements Action {
   final ChatScreen owner;

   TabMenuCommand(ChatScreen owner) {
      this.owner = owner;
   }

   public final void perform() {
      Vector menuItems = new Vector();
      if (this.owner.currentTab != 0) {
         menuItems.addElement(new MenuItem("Đóng tab", new CloseTabCommand(this)));
      }

      menuItems.addElement(new MenuItem("Đóng", new CloseChatCommand(this)));
      main.GameCanvas.menu.show(menuItems, 0);
   }
}
