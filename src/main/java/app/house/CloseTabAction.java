/*
 * Closes the chat screen's current tab, reaching the ChatScreen through the owning TabMenuAction.
 */
package app.house;

public final class CloseTabAction implements Action {

    private TabMenuAction owner;

    CloseTabAction(TabMenuAction owner) {
        this.owner = owner;
    }

    public final void perform() {
        owner.owner.closeTab(owner.owner.getTab(owner.owner.currentTab));
    }
}
