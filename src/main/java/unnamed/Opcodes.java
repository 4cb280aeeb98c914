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
   // client to server: leave the house (Messenger.send(21, 0)); the server answers with MAP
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

   // Houses. An area is numbered as the homeId of the players whose houses are in it. A player
   // list is a count byte, then for each: id int, name, gender byte, the area of their house
   // byte, x and y short.
   // client to server: the tile definitions; server to client: a count byte, then by tile id the
   // name and the prices int in xu and in lượng (-1: not for sale)
   byte TILE_DEFS = -43;
   // client to server: the tile sheet; server to client: PNG length int and bytes, then the
   // floor/wall limit short (tile ids below it are floor)
   byte TILE_MAP = -73;
   // client to server: enter an area (int); server to client: flag byte (0: entered, 1: the
   // friends' areas), area byte, tile sheet version short, players (in the area, or the friends)
   byte AREA = 30;
   // client to server: visit the house of the owner (int id); server to client: the house: area
   // byte, owner int, width byte, tiles (count short, shorts), furniture (count byte, each as
   // BUY_ITEM; cell 0,0 is not placed yet), the players in it
   byte VISIT = 31;
   // server to client: the furniture catalogue: a count byte, then for each: id short, "Group:Name",
   // placement byte (0 not sold, 2 on a wall), block type byte, prices int int, image offset x y
   // and width height bytes, footprint count byte and x y bytes
   byte CATALOG = 32;
   // client to server: int 0 asks for the friends (answered with FRIENDS, a player list), 1 for
   // the areas of their houses (answered with AREA flag 1)
   byte FRIENDS = 33;
   // client to server: item id short, from x y, to x y, direction bytes (a move or a turn)
   byte MOVE_ITEM = 34;
   // client to server: item id short, x y bytes, currency byte (1 xu, 2 lượng); server to client:
   // the piece placed: item id short, x y, direction bytes
   byte BUY_ITEM = 35;
   // client to server: item id short, x y bytes; server to client: the same, once it is sold
   byte SELL_ITEM = 36;
   // client to server: the changed tiles: count short, index and tile shorts; server to client:
   // result short (0 asks to pay, 1 kept, 2 rolled back) and text
   byte EDIT_TILES = 37;
   // client to server: the answer to result 0 (int 1 yes, 0 no)
   byte CONFIRM_TILES = 38;
   // client to server: send the visitor (int id) out of the house
   byte KICK = 39;
   // client to server: the house's password (text)
   byte PASSWORD = 40;
   // server to client: the players now in the house (a player list)
   byte HOUSE_PLAYERS = 41;
   // server to client: the player's money, three ints
   byte MONEY = 42;
}
