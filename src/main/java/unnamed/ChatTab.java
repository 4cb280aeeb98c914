package unnamed;

import java.util.Vector;

/**
 * One conversation of the chat screen: the room (tab 0) or a private one named after the other
 * player.
 */
public final class ChatTab {
   public final String name;
   public final Vector lines = new Vector();

   ChatTab(String name) {
      this.name = name;
   }
}
