/*
 * Swaps the canvas for a TextBox. OK stores the typed text and brings the game canvas back. Until
 * then, getText returns the earlier text.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A line of text typed on the phone's own text box (perform opens it; OK keeps the text).
 */
public final class TextInput implements Action, CommandListener {
   private String text = "";

   public final String getText() {
      return this.text;
   }

   public final void setText(String text) {
      this.text = text;
   }

   public final void perform() {
      // The box starts with the current text, takes any characters and holds at most 100.
      TextBox box = new TextBox("Nhập", this.text, 100, TextField.ANY);
      box.addCommand(new Command("OK", Command.OK, 1));
      box.setCommandListener(this);
      Display.getDisplay(main.GameMidlet.instance).setCurrent(box);
   }

   public final void commandAction(Command command, Displayable box) {
      // OK is the only command added, so any command that reaches here keeps the box's contents.
      this.text = ((TextBox)box).getString();
      Display.getDisplay(main.GameMidlet.instance).setCurrent(main.GameCanvas.getInstance());
   }
}
