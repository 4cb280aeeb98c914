package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends the house requests: visits, friends, and the owner's edits of furniture, tiles and password.
 */
public final class GameService extends ServiceClient {
   private static GameService instance;

   public static GameService getInstance() {
      if (instance == null) {
         instance = new GameService();
      }

      return instance;
   }

   public final void visitHouse(int ownerId) {
      this.send(Opcodes.VISIT, ownerId);
   }

   // 0 asks for the friends, 1 for the areas of their houses.
   public final void requestFriends(int kind) {
      this.send(Opcodes.FRIENDS, kind);
   }

   public final void moveItem(int itemId, int fromX, int fromY, int toX, int toY, int direction) {
      this.sendItem(Opcodes.MOVE_ITEM, itemId, new int[]{fromX, fromY, toX, toY, direction});
   }

   // currency 1 pays the first price (xu), 2 the second (lượng).
   public final void buyItem(int itemId, int x, int y, int currency) {
      this.sendItem(Opcodes.BUY_ITEM, itemId, new int[]{x, y, currency});
   }

   public final void sellItem(int itemId, int x, int y) {
      this.sendItem(Opcodes.SELL_ITEM, itemId, new int[]{x, y});
   }

   // Sends the tiles that differ from before; false when none does.
   public final boolean sendTiles(short[] before) {
      int count = 0;

      for (int index = 0; index < World.tiles.length; index++) {
         if (World.tiles[index] != before[index]) {
            count++;
         }
      }

      if (count == 0) {
         return false;
      }

      this.beginMessage(Opcodes.EDIT_TILES);
      DataOutputStream out = this.getOutput();

      try {
         out.writeShort(count);

         for (int index = 0; index < World.tiles.length; index++) {
            if (World.tiles[index] != before[index]) {
               out.writeShort(index);
               out.writeShort(World.tiles[index]);
            }
         }
      } catch (IOException ex) {
      }

      this.send();
      return true;
   }

   public final void setPassword(String password) {
      this.beginMessage(Opcodes.PASSWORD);

      try {
         this.getOutput().writeUTF(password);
      } catch (IOException ex) {
      }

      this.send();
   }


   // A message about a piece of furniture: its item id, then bytes (cells, direction, currency).
   private void sendItem(byte type, int itemId, int[] bytes) {
      this.beginMessage(type);

      try {
         this.getOutput().writeShort(itemId);

         for (int index = 0; index < bytes.length; index++) {
            this.getOutput().writeByte(bytes[index]);
         }
      } catch (IOException ex) {
      }

      this.send();
   }
}
