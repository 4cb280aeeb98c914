package unnamed;

/**
 * Message types of the game protocol, shared by the client and the stand-in game server. A
 * message is a type byte, an int length, then the bytes a DataBuffer wrote.
 */
public interface Opcodes {
   // server to client: id, name, gender, money[3], homeId, areaId, worn parts, then the SMS
   // keyword, suffix, short code and registration data
   byte PLAYER = 1;
   // server to client: width, height, tiles, walk cells, player x and y, tile sheet PNG
   byte MAP = 2;
   // client to server: text; server to client: sender name and text (room chat)
   byte CHAT = 3;
   // client to server: target name and text; server to client: sender name and text
   byte PRIVATE_CHAT = 4;
   // server to client: a notice to show
   byte MESSAGE = 5;
   // client to server: leave the house (Messenger.send(21, 0))
   byte LEAVE_HOUSE = 21;
   // client to server: ask for the shop's menu (int 0); server to client: dialog type, slot,
   // left, top, entry count, entry labels (ItemShop.openDialog)
   byte SHOP_MENU = 50;
   // client to server: slot, chosen entry (-1: the shop closed)
   byte SLOT = 51;
   // server to client: slot, shop type (opens the shop)
   byte SHOP_OPEN = 52;
   // client to server: item id, mode (1 pays the first price, 2 the second); server to client:
   // item id, the new balance, mode, message (ItemShop.buy). A refusal comes as MESSAGE.
   byte SHOP_BUY = 53;
   // server to client: the item templates (ItemData.read)
   byte ITEMS = 54;
   // client to server: player id, special item id (ProfileSync)
   byte PROFILE = 55;
}
