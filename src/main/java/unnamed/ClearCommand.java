/*
 * Sends the chat input text through Messenger, then empties the input field.
 */
package unnamed;

public final class ClearCommand implements Action {
	ClearCommand(ChatScreen screen) {
	}

	@Override
	public final void perform() {
		Messenger.getInstance()
				.sendChat(ChatScreen.input.getText());
		ChatScreen.input.setText("");
	}
}
