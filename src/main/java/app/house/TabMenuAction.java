/*
 * Builds and shows the chat screen's popup menu, with a close entry and, off the first tab, a
 * close-tab entry.
 */
package app.house;

import app.house.main.square;

import java.util.Vector;

public final class TabMenuAction implements Action {

    final ChatScreen owner;

    TabMenuAction(ChatScreen owner) {
        this.owner = owner;
    }
    public final void perform() {
        Vector items = new Vector();
        // Tab 0 gets no close-tab entry, so it cannot be closed from here.
        if (owner.currentTab != 0) {
            items.addElement(new MenuItem("\u0110\u00f3ng tab", new CloseTabAction(this)));
        }
        items.addElement(new MenuItem("\u0110\u00f3ng", new CloseMenuAction(this)));
        square.menu.show(items, 0);
    }
}
