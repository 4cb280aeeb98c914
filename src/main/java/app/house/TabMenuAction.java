package app.house;

import app.house.main.square;

import java.util.Vector;

/**
 * Builds the chat tab menu. "Close tab" appears only when currentTab is not 0, while "close"
 * always appears.
 */
public final class TabMenuAction implements Action {

    final ChatScreen owner;

    TabMenuAction(ChatScreen owner) {
        this.owner = owner;
    }
    public final void perform() {
        Vector mimenu = new Vector();
        int size = owner.currentTab;
        if (size != 0) {
            mimenu.addElement(new MenuItem("\u0110\u00f3ng tab", new CloseTabAction(this)));
        }
        mimenu.addElement(new MenuItem("\u0110\u00f3ng", new CloseMenuAction(this)));
        square.menu.show(mimenu, 0);
    }
}
