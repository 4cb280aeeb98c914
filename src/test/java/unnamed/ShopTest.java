/*
 * JUnit tests of the item shop, played through the test's Game helper. Before each test the player
 * is reset to wearing 101 and 201 with balances 5000, 0 and 30, and the ITEMS table is sent as an
 * item-list message. Each test opens a shop by sending SHOP_OPEN and waiting until it is shown and
 * purchasing. It then presses keys or runs shop commands and reads the requests the client sends
 * back through receive. The tests check what each shop and category lists, how purchases set
 * balances and parts, closing, selection bounds and the preview avatar.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import main.GameCanvas;
import main.GameMidlet;

public class ShopTest {
   // id, parent index, gender, xu, lượng, shop type, part type. The player is a boy (1) wearing
   // 101 and 201.
   static final int[][] ITEMS = {
      {101, -1, 1, 0, 0, 0, 10}, {201, -1, 1, 0, 0, 0, 20},
      {111, -1, 0, 300, 2, 1, 10},
      {112, -1, 2, 500, 0, 1, 10}, // a girl's
      {113, 3, 0, 600, 0, 1, 10}, // a child of the girl's
      {114, -1, 1, 0, 0, 1, 10}, // no price
      {115, -2, 0, 100, 0, 1, 10}, // hidden
      {116, -1, 1, 100, 0, 2, 10}, // another shop
      {117, 2, 2, 100, 0, 1, 10}, // a girl's child of one for both
      {211, -1, 0, 350, 3, 1, 20},
      {311, -1, 0, 200, 1, 2, 30}, {411, -1, 0, 250, 0, 2, 40}, {511, -1, 0, 150, 1, 2, 50},
      {602, -1, 0, 800, 0, 3, 60}, {603, -1, 0, 400, 2, 3, 70}, {604, -1, 0, 0, 20, 3, -1}};

   /**
    * GameMidlet.player is static, so this is the same player that start resets.
    */
   private final Player player = GameMidlet.player;

   @Before
   public void start() throws Exception {
      Game.start();
      GameCanvas.message = null;
      GameCanvas.menu.visible = false;
      GameScreen.getInstance().show();
      ItemShop.instance = null;
      // Replacing the parts makes each test start from exactly 101 and 201, whatever an earlier
      // purchase added.
      GameMidlet.player.parts = new Vector();
      GameMidlet.player.addPart(new WornItem((short)101));
      GameMidlet.player.addPart(new WornItem((short)201));
      // Index 0 holds xu and index 2 lượng, as the purchases below show.
      GameMidlet.player.money = new int[] {5000, 0, 30};
      // Fields go out in the table's column order, followed by the name "i" plus the id and an
      // empty string.
      Game.send(Opcodes.ITEMS, o -> {
         o.writeShort(ITEMS.length);
         for (int[] item : ITEMS) {
            o.writeShort(item[0]);
            o.writeShort(item[1]);
            o.writeByte(item[2]);
            o.writeInt(item[3]);
            o.writeInt(item[4]);
            o.writeByte(item[5]);
            o.writeByte(item[6]);
            o.writeUTF("i" + item[0]);
            o.writeUTF("");
         }
      });
      // Waits until the client has parsed every row, before any test opens a shop.
      Game.waitFor(() -> ItemData.templates.length == ITEMS.length);
   }

   private static ItemShop open(int type) throws Exception {
      // Clearing purchasing on the previous instance keeps the wait below from passing on a shop
      // left open by an earlier call.
      if (ItemShop.instance != null) {
         ItemShop.instance.purchasing = false;
      }

      Game.send(Opcodes.SHOP_OPEN, o -> {
         o.writeByte(1);
         o.writeByte(type);
      });
      Game.waitFor(() -> GameCanvas.currentScreen == ItemShop.instance && ItemShop.instance.purchasing);
      return ItemShop.instance;
   }

   private static DataInputStream receive(byte type) throws Exception {
      // Takes the next message the client sent and fails unless its type matches; the caller reads
      // the body from the returned stream.
      DataBuffer message = Game.receive();
      assertEquals(type, message.type);
      return message.getInput();
   }

   private static String ids(Vector items) {
      StringBuffer text = new StringBuffer();
      for (int index = 0; index < items.size(); index++) {
         Object item = items.elementAt(index);
         // Lists hold WornItem parts or ItemTemplate shop items; both print as their ids.
         text.append(item instanceof WornItem ? ((WornItem)item).itemId : ((ItemTemplate)item).id).append(' ');
      }

      return text.toString().trim();
   }

   private static String preview(ItemShop shop) throws Exception {
      // The preview avatar is a private field, so it is read by reflection.
      java.lang.reflect.Field equipment = ItemShop.class.getDeclaredField("equipment");
      equipment.setAccessible(true);
      return ids(((Avatar)equipment.get(shop)).parts);
   }

   @Test
   public void menuEntryShowsTheServersMenuAndItsChoiceOpensTheShop() throws Exception {
      // Running the menu command sends a SHOP_MENU request; the reply gives the menu's x of 8 and
      // two labels.
      new GameMenuCommand(GameMenuCommand.SHOP).perform();
      receive(Opcodes.SHOP_MENU);
      Game.send(Opcodes.SHOP_MENU, o -> {
         o.writeByte(0);
         o.writeByte(1);
         o.writeShort(8);
         o.writeShort(40);
         o.writeByte(2);
         o.writeUTF("Quần áo");
         o.writeUTF("Thoát");
      });
      Game.waitFor(() -> GameCanvas.menu.visible);
      assertEquals(8, GameCanvas.menu.x);
      // Key 5 picks the first entry, which the client reports as SLOT 1 with choice 0.
      Game.press(5);
      DataInputStream in = receive(Opcodes.SLOT);
      assertEquals(1, in.readByte());
      assertEquals(0, in.readByte());
      // Shop 1, type 10, boy: 111 is for both, and 117 shows because its parent (row 2, 111) is
      // for both. 112 is a girl's, 113's parent is 112, 114 has no price, 115 is hidden and 116 is
      // in shop 2.
      assertEquals("111 117", ids(open(1).items));
   }

   @Test
   public void buyingWithEitherPriceLowersThatBalanceAndSwapsOrAddsThePart() throws Exception {
      // The left command followed by key 5 sends a purchase of the selected item, 111, with
      // currency 1.
      open(1).leftCommand.action.perform();
      Game.press(5);
      DataInputStream in = receive(Opcodes.SHOP_BUY);
      assertEquals(111, in.readShort());
      assertEquals(1, in.readByte());
      Game.send(Opcodes.SHOP_BUY, o -> {
         o.writeShort(111);
         // The reply carries the new balance: 5000 minus the 300 xu price gives 4700, stored in
         // money[0] for currency 1.
         o.writeInt(4700);
         o.writeByte(1);
         o.writeUTF("Đã mua");
      });
      Game.waitFor(() -> this.player.money[0] == 4700);
      // 111 took the place of 101, the worn part of the same type, 10.
      assertEquals("111 201", ids(this.player.parts));
      assertEquals("Đã mua", GameCanvas.message);

      GameCanvas.message = null;
      open(2).leftCommand.action.perform();
      // Key 8 before key 5 makes the request carry currency 2.
      Game.press(8);
      Game.press(5);
      in = receive(Opcodes.SHOP_BUY);
      assertEquals(311, in.readShort());
      assertEquals(2, in.readByte());
      Game.send(Opcodes.SHOP_BUY, o -> {
         o.writeShort(311);
         // 30 minus the 1 lượng price of 311 leaves 29, written to money[2].
         o.writeInt(29);
         o.writeByte(2);
         o.writeUTF("");
      });
      Game.waitFor(() -> this.player.money[2] == 29);
      assertEquals(4700, this.player.money[0]);
      // 311 is of type 30, which no worn part has, so it is added at the end.
      assertEquals("111 201 311", ids(this.player.parts));

      // The special item (part type -1) stays worn and is kept as the special item.
      Game.send(Opcodes.SHOP_BUY, o -> {
         // This reply has no request before it and is still applied: 29 minus 20 gives 9.
         o.writeShort(604);
         o.writeInt(9);
         o.writeByte(2);
         o.writeUTF("");
      });
      in = receive(Opcodes.PROFILE);
      assertEquals(this.player.id, in.readInt());
      assertEquals(604, in.readShort());
      assertEquals("111 201 311 604", ids(this.player.parts));
   }

   @Test
   public void closeEndsThePurchaseAndReportsTheSlotWithMinusOne() throws Exception {
      ItemShop shop = open(1);
      // Running the right command closes the shop.
      shop.rightCommand.action.perform();
      DataInputStream in = receive(Opcodes.SLOT);
      assertEquals(1, in.readByte());
      assertEquals(-1, in.readByte());
      assertFalse(shop.purchasing);
      // The slot dialog's command is set back to the shop's center command.
      assertSame(SlotDialog.getInstance().command, shop.centerCommand);
      assertEquals(-1, SlotDialog.activeSlot);
   }

   @Test
   public void itemsAreListedByShopTypeGenderAndPartType() throws Exception {
      assertEquals("111 117", ids(open(1).items));
      // Key 8 moves to category 20, where only 211 is sold.
      Game.press(8);
      assertEquals("211", ids(ItemShop.instance.items));
      // Shop 3 lists items of part types 60, 70 and -1 together; 604 shows although it has only a
      // lượng price.
      assertEquals("602 603 604", ids(open(3).items));
   }

   @Test
   public void categoryTogglesBelow30WrapsFrom30To50AndMinusOneStays() throws Exception {
      ItemShop shop = open(1);
      // Below 30, key 2 toggles between 10 and 20.
      Game.press(2);
      assertEquals("211", ids(shop.items));
      Game.press(2);
      assertEquals("111 117", ids(shop.items));
      // The asserts below read shop, so opening another type keeps the same ItemShop instance.
      open(2);
      assertEquals("311", ids(shop.items));
      // From 30, key 2 wraps to 50.
      Game.press(2);
      assertEquals("511", ids(shop.items));
      // Key 8 steps from 50 to 30 and then to 40.
      Game.press(8);
      Game.press(8);
      assertEquals("411", ids(shop.items));
      open(3);
      // Shop 3's category is -1, so key 8 leaves the list, and the selection stays at 1.
      Game.press(6);
      Game.press(8);
      assertEquals(1, ItemShop.getSelected(shop));
   }

   @Test
   public void selectionStopsAtBothEnds() throws Exception {
      ItemShop shop = open(1);
      // With two items listed, key 4 stays at 0 and a second key 6 stops at 1.
      Game.press(4);
      assertEquals(0, ItemShop.getSelected(shop));
      Game.press(6);
      Game.press(6);
      assertEquals(1, ItemShop.getSelected(shop));
   }

   @Test
   public void previewSwapsThePartOfTheSameTypeAndInShop3DropsThePreviousOne() throws Exception {
      ItemShop shop = open(1);
      // The preview starts from the worn parts, with the selected item 111 in place of 101.
      assertEquals("111 201", preview(shop));
      Game.press(6);
      assertEquals("117 201", preview(shop));
      // Category 20 selects 211, which swaps out 201 and keeps 117.
      Game.press(2);
      assertEquals("117 211", preview(shop));
      open(3);
      // No worn part has 602's type, so 602 goes in front.
      assertEquals("602 101 201", preview(shop));
      Game.press(6);
      // 603, of type 70, still replaces 602.
      assertEquals("603 101 201", preview(shop));
      // The previews leave the player's own parts as they were.
      assertEquals("101 201", ids(this.player.parts));
   }
}
