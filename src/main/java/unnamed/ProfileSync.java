package unnamed;

import java.io.IOException;

/**
 * Tells the server that the player's look changed: the special item it keeps apart.
 */
public final class ProfileSync extends ServiceClient {
   private static ProfileSync instance;

   public static ProfileSync getInstance() {
      if (instance == null) {
         instance = new ProfileSync();
      }

      return instance;
   }

   public final void update(int playerId) {
      this.beginMessage(Opcodes.PROFILE);

      try {
         this.getOutput().writeInt(playerId);
         this.getOutput().writeShort(main.GameMidlet.player.specialItemId);
      } catch (IOException ex) {
      }

      this.send();
   }
}
