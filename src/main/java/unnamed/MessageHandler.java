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
               ChatScreen.getInstance().addLine(null, in.readUTF() + ": " + in.readUTF());
               break;
            case Opcodes.PRIVATE_CHAT:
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
               for (int count = in.readByte(); count > 0; count--) {
                  labels.addElement(in.readUTF());
               }

               ItemShop.openDialog(dialogType, slot, left, top, labels);
               break;
            case Opcodes.SHOP_OPEN:
               // load sets the shop type that openForSlot and openShop use.
               ItemShop shop = ItemShop.getInstance();
               int shopSlot = in.readByte();
               shop.load(in.readByte(), GameMidlet.player);
               shop.openForSlot(shopSlot);
               shop.openShop(GameMidlet.player);
               break;
            case Opcodes.SHOP_BUY:
               ItemShop.getInstance().buy(in.readShort(), in.readInt(), in.readByte(), in.readUTF());
               break;
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      message.closeStreams();
   }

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

      for (int count = in.readByte(); count > 0; count--) {
         player.addPart(new WornItem(in.readShort()));
      }

      GameMidlet.player = player;
      GameData data = GameData.getInstance();
      data.keyword = in.readUTF();
      data.suffix = in.readUTF();
      data.shortCode = in.readUTF();
      data.registrationData = in.readUTF();
   }

   private static void readMap(DataInputStream in) throws IOException {
      World.width = in.readByte();
      World.height = in.readByte();
      World.tiles = new short[World.width * World.height];
      World.cells = new byte[World.tiles.length];

      for (int index = 0; index < World.tiles.length; index++) {
         World.tiles[index] = in.readShort();
         World.cells[index] = in.readByte();
      }

      GameMidlet.player.x = in.readShort();
      GameMidlet.player.y = in.readShort();
      byte[] sheet = new byte[in.readInt()];
      in.readFully(sheet);
      Image image = Image.createImage(sheet, 0, sheet.length);
      World.tileSet = new TileSet(image, image.getWidth(), image.getWidth());
      World.objects.removeAllElements();
      World.actors.removeAllElements();
      World.addActor(GameMidlet.player);
      main.GameCanvas.scene.load(0);
      GameScreen.getInstance().show();
      main.GameCanvas.hideLoading();
   }
}
