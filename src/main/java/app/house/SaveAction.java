/*
 * Sends the chat input's text through GameService, then clears the input.
 */
package app.house;

public final class SaveAction implements Action {

    SaveAction(ChatScreen owner) {
    }
    public final void perform() {
        GameService.getInstance().sendChat(ChatScreen.input.getText());
        ChatScreen.input.setText("");
    }
}
