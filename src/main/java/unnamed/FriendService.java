/*
 * requestFriendList builds a FRIENDS message, writes the int 0 into it and sends it; an
 * IOException while writing is ignored and the send still happens.
 */
package unnamed;

import java.io.IOException;

/**
 * Asks the server for the player's friends.
 */
public final class FriendService extends ServiceClient {
   private static FriendService instance;

   public static FriendService getInstance() {
      if (instance == null) {
         instance = new FriendService();
      }

      return instance;
   }

   public final void requestFriendList() {
      this.beginMessage(Opcodes.FRIENDS);

      try {
         this.getOutput().writeInt(0);
      } catch (IOException ex) {
      }

      this.send();
   }
}
