/*
 * Decodes each incoming message by its type and applies it. Most types update static game state
 * such as the player, the world map, the catalogue, chat and the balance. House types are
 * forwarded to the house scene through HouseListener. Fields are read in the exact order the
 * server wrote them, so each reader must match the sender's layout byte for byte. An IOException
 * partway through is printed and the rest of that message is dropped. The message's streams are
 * closed either way, and unknown types are ignored.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.GameMidlet;

/**
 * Hands each message from the server to the class that deals with it. It runs on the game
 * loop's thread.
 */
public final class MessageHandler {
   public static void handle(DataBuffer message) {
      DataInputStream in = message.getInput();

      try {
         switch (message.type) {
            case Opcodes.PLAYER:
               readPlayer(in);
               break;
            case Opcodes.MAP:
               readMap(in);
               break;
            case Opcodes.CHAT:
               // Room chat passes null where private chat passes the sender's name.
               ChatScreen.getInstance().addLine(null, in.readUTF() + ": " + in.readUTF());
               break;
            case Opcodes.PRIVATE_CHAT:
               // The sender is read first and kept, because it is used both as the first argument
               // and inside the shown line.
               String from = in.readUTF();
               ChatScreen.getInstance().addLine(from, from + ": " + in.readUTF());
               break;
            case Opcodes.MESSAGE:
               main.GameCanvas.showMessage(in.readUTF());
               break;
            case Opcodes.ITEMS:
               ItemData.read(in);
               break;
            case Opcodes.SHOP_MENU:
               byte dialogType = in.readByte();
               byte slot = in.readByte();
               short left = in.readShort();
               short top = in.readShort();
               Vector labels = new Vector();
               // The label count is a signed byte, so a count of zero or below gives an empty
               // list.
               for (int count = in.readByte(); count > 0; count--) {
                  labels.addElement(in.readUTF());
               }

               ItemShop.openDialog(dialogType, slot, left, top, labels);
               break;
            case Opcodes.SHOP_OPEN:
               // load sets the shop type that openForSlot and openShop use.
               ItemShop shop = ItemShop.getInstance();
               // The slot byte comes before the shop-type byte on the wire.
               int shopSlot = in.readByte();
               shop.load(in.readByte(), GameMidlet.player);
               shop.openForSlot(shopSlot);
               shop.openShop(GameMidlet.player);
               break;
            case Opcodes.SHOP_BUY:
               // Java evaluates arguments from left to right, so the fields are read as a short
               // id, an int, a byte, then a string.
               ItemShop.getInstance().buy(in.readShort(), in.readInt(), in.readByte(), in.readUTF());
               break;
            case Opcodes.AREA:
               // By left-to-right argument order, this reads a type byte, an area byte, a tile-map
               // version short, then the player list.
               house().handleResponse(in.readByte(), in.readByte(), in.readShort(), readPlayers(in));
               break;
            case Opcodes.TILE_MAP:
               // The length-prefixed byte block is read before the trailing short.
               house().saveTileMap(readBytes(in), in.readShort());
               break;
            case Opcodes.TILE_DEFS:
               house().setTileDefs(readTileDefs(in));
               break;
            case Opcodes.CATALOG:
               readCatalog(in);
               break;
            case Opcodes.VISIT:
               readHouse(in);
               break;
            case Opcodes.HOUSE_PLAYERS:
               readHousePlayers(in);
               break;
            case Opcodes.FRIENDS:
               // The friends' areas are asked for next (showNeighbors), once.
               FriendListScreen.friends = readPlayers(in);
               // The flag leaves FriendListScreen to act on the new list; only mode 2 makes this
               // handler ask for neighbours at once.
               FriendListScreen.refreshPending = true;
               if (FriendListScreen.mode == 2) {
                  house().showNeighbors();
               }
               break;
            case Opcodes.BUY_ITEM:
               // Bought furniture arrives in cells and becomes pixels: cell 3,5 turns into 72,120.
               house().addItem(readFurniture(in, 24));
               break;
            case Opcodes.SELL_ITEM:
               // removeItem takes the piece's cell, not its pixels.
               house().removeItem(readFurniture(in, 1));
               break;
            case Opcodes.EDIT_TILES:
               house().showResult(in.readShort(), in.readUTF());
               break;
            case Opcodes.MONEY:
               // Reads one int per slot of the player's money array, so the message must carry
               // exactly that many.
               for (int index = 0; index < GameMidlet.player.money.length; index++) {
                  GameMidlet.player.money[index] = in.readInt();
               }

               Hud.refresh();
               break;
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      message.closeStreams();
   }

   /**
    * Builds a new Player from the message and makes it the global player. The strings after the
    * worn parts are the values the registration menu entry uses.
    */
   private static void readPlayer(DataInputStream in) throws IOException {
      Player player = new Player();
      player.id = in.readInt();
      player.name = in.readUTF();
      player.gender = in.readByte();

      for (int index = 0; index < player.money.length; index++) {
         player.money[index] = in.readInt();
      }

      player.homeId = in.readByte();
      player.areaId = in.readByte();

      // The worn-part count is a signed byte, and each part carries only an item id.
      for (int count = in.readByte(); count > 0; count--) {
         player.addPart(new WornItem(in.readShort()));
      }

      // The global player is swapped before the registration strings are read, so a failure there
      // still leaves the new player in place.
      GameMidlet.player = player;
      GameData data = GameData.getInstance();
      data.keyword = in.readUTF();
      data.suffix = in.readUTF();
      data.shortCode = in.readUTF();
      data.registrationData = in.readUTF();
   }

   /**
    * Replaces the world with a new map. It reads the sizes, then a tile and a cell for each index
    * in turn, then the player's position, then the tile sheet image. After that it shows the map
    * screen.
    */
   private static void readMap(DataInputStream in) throws IOException {
      World.width = in.readByte();
      World.height = in.readByte();
      // A 20 by 15 map gives 300 entries, each read as a short tile followed by a byte cell.
      World.tiles = new short[World.width * World.height];
      World.cells = new byte[World.tiles.length];

      for (int index = 0; index < World.tiles.length; index++) {
         World.tiles[index] = in.readShort();
         World.cells[index] = in.readByte();
      }

      GameMidlet.player.x = in.readShort();
      GameMidlet.player.y = in.readShort();
      // The player starts at the bus stop; coming back from the house area, the bus brings them.
      boolean arriving = !GameScreen.onMap && BusTransition.player != null;
      BusTransition.player = new TilePoint(GameMidlet.player.x, GameMidlet.player.y);
      byte[] sheet = new byte[in.readInt()];
      in.readFully(sheet);
      Image image = Image.createImage(sheet, 0, sheet.length);
      World.tileSet = new TileSet(image, image.getWidth(), image.getWidth());
      // Objects and actors of the previous scene are dropped before the player is re-added, which
      // leaves the player as the only actor.
      World.objects.removeAllElements();
      World.actors.removeAllElements();
      World.addActor(GameMidlet.player);
      main.GameCanvas.scene.load(0);
      GameScreen.getInstance().show();
      main.GameCanvas.hideLoading();
      // onMap is set only after the arriving check above has used its old value.
      GameScreen.onMap = true;
      Camera.getInstance().follow(GameMidlet.player);
      // The bus starts with 1 here, whereas GameScreen.leaveFor starts it with -1.
      if (arriving) {
         GameScreen.getInstance().bus.start((byte)1);
      }
   }

   // The house messages go to the house screen.
   private static HouseListener house() {
      return HouseScene.getInstance();
   }

   /**
    * Each entry holds id, name, gender, area, then x and y; money, home and worn parts are not
    * sent here. A count of zero or below yields an empty vector.
    */
   private static Vector readPlayers(DataInputStream in) throws IOException {
      Vector players = new Vector();

      for (int count = in.readByte(); count > 0; count--) {
         Player player = new Player();
         player.id = in.readInt();
         player.name = in.readUTF();
         player.gender = in.readByte();
         player.areaId = in.readByte();
         player.x = in.readShort();
         player.y = in.readShort();
         players.addElement(player);
      }

      return players;
   }

   private static byte[] readBytes(DataInputStream in) throws IOException {
      // An int prefix gives the length. readFully blocks until that many bytes arrive, or throws
      // EOFException if the stream ends first.
      byte[] data = new byte[in.readInt()];
      in.readFully(data);
      return data;
   }

   private static FurnitureDef[] readTileDefs(DataInputStream in) throws IOException {
      // The count is a signed byte, and each definition is a name followed by two int prices.
      FurnitureDef[] defs = new FurnitureDef[in.readByte()];

      for (int index = 0; index < defs.length; index++) {
         defs[index] = new FurnitureDef();
         defs[index].name = in.readUTF();
         defs[index].primaryPrice = in.readInt();
         defs[index].secondaryPrice = in.readInt();
      }

      return defs;
   }

   /**
    * Rebuilds the furniture catalogue from scratch. One ImageInfo is allocated per item, so an
    * item's imageId equals its position in the list.
    */
   private static void readCatalog(DataInputStream in) throws IOException {
      Catalog.items.removeAllElements();
      Catalog.images = new ImageInfo[in.readByte()];

      for (int index = 0; index < Catalog.images.length; index++) {
         ShopItem item = new ShopItem();
         item.id = in.readShort();
         item.name = in.readUTF();
         item.placement = in.readByte();
         item.blockType = in.readByte();
         item.primaryPrice = in.readInt();
         item.secondaryPrice = in.readInt();
         item.offsetX = in.readByte();
         item.offsetY = in.readByte();
         item.imageId = index;
         // Width is read before height, by argument order.
         Catalog.images[index] = new ImageInfo(in.readByte(), in.readByte());

         // The footprint follows as a signed-byte count of x,y byte pairs.
         for (int count = in.readByte(); count > 0; count--) {
            item.footprint.addElement(new TilePoint(in.readByte(), in.readByte()));
         }

         Catalog.items.addElement(item);
      }
   }

   // A piece of furniture with its cell times scale (24 for pixels).
   private static Furniture readFurniture(DataInputStream in, int scale) throws IOException {
      Furniture furniture = new Furniture();
      furniture.itemId = in.readShort();
      // Cell values are signed bytes before scaling. With scale 24, cell 10 becomes 240.
      furniture.x = in.readByte() * scale;
      furniture.y = in.readByte() * scale;
      furniture.direction = in.readByte();
      return furniture;
   }

   /**
    * Reads the house's type, owner, tiles, furniture and visitors, then clears the current scene
    * and hands all of it to the house scene to build.
    */
   private static void readHouse(DataInputStream in) throws IOException {
      byte type = in.readByte();
      int ownerId = in.readInt();
      byte width = in.readByte();
      // The tile count is its own short, sent apart from width.
      short[] tiles = new short[in.readShort()];

      for (int index = 0; index < tiles.length; index++) {
         tiles[index] = in.readShort();
      }

      Vector items = new Vector();

      for (int count = in.readByte(); count > 0; count--) {
         items.addElement(readFurniture(in, 24));
      }

      Vector players = readPlayers(in);
      // The house replaces the scene before: its cells, objects and actors.
      World.cells = new byte[tiles.length];
      World.objects.removeAllElements();
      World.actors.removeAllElements();
      house().loadHouse(type, ownerId, tiles, width, items, players);
   }

   // The visitors in the house are replaced by the players the server lists.
   private static void readHousePlayers(DataInputStream in) throws IOException {
      Vector players = readPlayers(in);

      // The loop walks backwards so that a removal does not shift the elements still to be
      // checked.
      for (int index = World.actors.size() - 1; index >= 0; index--) {
         Object actor = World.actors.elementAt(index);
         // Only other Player actors are removed; the local player and any non-player actors stay.
         if (actor instanceof Player && actor != GameMidlet.player) {
            World.actors.removeElementAt(index);
         }
      }

      for (int index = 0; index < players.size(); index++) {
         Player player = (Player)players.elementAt(index);
         // Entries with the local player's id are skipped, so the local player object already kept
         // is not joined by a copy.
         if (player.id != GameMidlet.player.id) {
            World.addActor(player);
         }
      }
   }
}
