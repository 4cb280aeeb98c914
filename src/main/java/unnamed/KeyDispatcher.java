package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Keys of the house screen: "#" opens the phone's text box for a line of chat. The same box asks
 * for the house password; OK hands the text on, "Hủy" drops it.
 */
public final class KeyDispatcher implements CommandListener {
   private static KeyDispatcher instance;
   private HouseListener listener;
   private TextBox box;

   public static KeyDispatcher getInstance() {
      if (instance == null) {
         instance = new KeyDispatcher();
      }

      return instance;
   }

   public final void dispatch(int keyCode, HouseListener listener) {
      if (keyCode == Canvas.KEY_POUND) {
         this.ask("Chat", listener);
      }
   }

   // The text goes to the listener's sendMessage, or with no listener becomes the password.
   final void ask(String title, HouseListener listener) {
      this.listener = listener;
      this.box = new TextBox(title, "", 100, TextField.ANY);
      this.box.addCommand(new Command("OK", Command.OK, 1));
      this.box.addCommand(new Command("Hủy", Command.CANCEL, 1));
      this.box.setCommandListener(this);
      Display.getDisplay(main.GameMidlet.instance).setCurrent(this.box);
   }

   public final void commandAction(Command command, Displayable displayable) {
      Display.getDisplay(main.GameMidlet.instance).setCurrent(main.GameCanvas.getInstance());
      if (command.getCommandType() == Command.OK) {
         if (this.listener != null) {
            this.listener.sendMessage(this.box.getString());
         } else {
            GameService.getInstance().setPassword(this.box.getString());
         }
      }
   }
}
