package unnamed;

import java.io.IOException;

/**
 * Sends chat and short commands. Chat typed on a private tab of the chat screen goes to that
 * tab's player; any other chat goes to the room.
 */
public final class Messenger extends ServiceClient {
   private static Messenger instance;

   public static Messenger getInstance() {
      if (instance == null) {
         instance = new Messenger();
      }

      return instance;
   }

   public final void sendChat(String text) {
      ChatScreen chat = ChatScreen.getInstance();

      try {
         if (main.GameCanvas.currentScreen == chat && chat.currentTab != 0) {
            this.beginMessage(Opcodes.PRIVATE_CHAT);
            this.getOutput().writeUTF(chat.getTab(chat.currentTab).name);
         } else {
            this.beginMessage(Opcodes.CHAT);
         }

         this.getOutput().writeUTF(text);
      } catch (IOException ex) {
      }

      this.send();
   }

   // The answer to the server's menu of this slot: the chosen entry, or -1 when the shop closes.
   public final void sendSlot(int slot, int choice) {
      this.beginMessage(Opcodes.SLOT);

      try {
         this.getOutput().writeByte(slot);
         this.getOutput().writeByte(choice);
      } catch (IOException ex) {
      }

      this.send();
   }

   // Buys an item: mode 1 pays its first price, 2 its second.
   public final void sendBuy(short itemId, int mode) {
      this.beginMessage(Opcodes.SHOP_BUY);

      try {
         this.getOutput().writeShort(itemId);
         this.getOutput().writeByte(mode);
      } catch (IOException ex) {
      }

      this.send();
   }
}
