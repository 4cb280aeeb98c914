/*
 * Drives the house scene through the messages the server exchanges with it: going home (AREA, then
 * TILE_MAP when needed, then VISIT with the catalogue), buying, painting tiles, moving, turning
 * and selling pieces, the owner's visitor menu, friends' houses, leaving, and the stored tile
 * sheet. Each expect reads the client's next message and compares its bytes exactly, so an extra
 * or reordered message fails the test. After each test the map is sent, so the next test starts
 * from the map screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import main.GameCanvas;
import main.GameMidlet;

/**
 * The house as the program joins it, the test playing the server. Each test starts in the player's
 * house of 6 x 5 tiles (id 6 edge, 3 wall, 0 floor, 7 the door run in columns 2 and 3) with a table
 * at cell 1,2.
 */
public class HouseTest {
   /**
    * Row by row, 6 to a row: edge 6 on the top row and the side columns, walls 3 on row 1, floor 0
    * on rows 2 and 3, and door tiles 7 at columns 2 and 3 of the bottom row.
    */
   private static final short[] TILES = {6, 6, 6, 6, 6, 6, 6, 3, 3, 3, 3, 6, 6, 0, 0, 0, 0, 6, 6, 0, 0, 0, 0, 6, 6, 6, 7, 7, 6, 6};
   private HouseScene house;

   /**
    * Index into the row-major arrays of the 6-wide map; cell(2, 4) is 4 × 6 + 2 = 26.
    */
   private static int cell(int x, int y) {
      return y * 6 + x;
   }

   /**
    * Count, then for each player the id, a name (Minh for 7, Lan for any other id), two bytes and
    * two shorts, 72 and 90, that the first test finds as the player's position.
    */
   private static void players(DataOutputStream o, int... ids) throws IOException {
      o.writeByte(ids.length);
      for (int id : ids) {
         o.writeInt(id);
         o.writeUTF(id == 7 ? "Minh" : "Lan");
         o.writeByte(1);
         o.writeByte(1);
         o.writeShort(72);
         o.writeShort(90);
      }
   }

   // An 8-tile sheet: the last tile is the door.
   private static byte[] sheet() throws IOException {
      java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
      // 24 × 192 pixels, which is 8 frames of 24 × 24 in one column.
      javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(24, 192, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
      return png.toByteArray();
   }

   // The client's next message is of the type, with the body given.
   private static void expect(byte type, Game.Body body) throws IOException {
      DataBuffer sent = Game.receive();
      DataBuffer wanted = new DataBuffer(type);
      body.write(wanted.getOutput());
      // Reads everything left in the body, so a body longer than expected also fails the
      // comparison.
      byte[] got = new byte[sent.getInput().available()];
      sent.getInput().readFully(got);
      assertEquals(type, sent.type);
      assertArrayEquals(wanted.toByteArray(), got);
   }

   /**
    * Each value is written as one byte, keeping only its low 8 bits.
    */
   private static Game.Body bytes(int... values) {
      return o -> {
         for (int value : values) {
            o.writeByte(value);
         }
      };
   }

   // The catalogue (pieces 1, 2, 3 on one floor cell each, of block types 0, 1, 2; piece 5 on a
   // wall), then the owner's house.
   private static void visit(int owner) throws Exception {
      Game.send(Opcodes.CATALOG, o -> {
         o.writeByte(4);
         String[] names = {"Bàn:Bàn gỗ", "Bàn:Thảm", "Cây:Chậu", "Tranh:Tranh"};
         for (int index = 0; index < 4; index++) {
            // Ids 1, 2, 3 and 5; each name is group and piece split by a colon, so the first two
            // share the group Bàn.
            o.writeShort(index == 3 ? 5 : index + 1);
            o.writeUTF(names[index]);
            o.write(new byte[] {(byte)(index == 3 ? 2 : 1), (byte)(index == 3 ? 0 : index)});
            o.writeInt(300);
            // The second price is 3, or -1 for piece 2.
            o.writeInt(index == 1 ? -1 : 3);
            // The wall piece gets only the first 5 of these bytes, the others all 7.
            o.write(new byte[] {0, 0, 22, 18, (byte)(index == 3 ? 0 : 1), 0, 0}, 0, index == 3 ? 5 : 7);
         }
      });
      Game.send(Opcodes.VISIT, o -> {
         o.writeByte(1);
         o.writeInt(owner);
         o.writeByte(6);
         o.writeShort(TILES.length);
         for (short tile : TILES) {
            o.writeShort(tile);
         }
         // One piece: id 1 as a short, at cell 1, 2, with a last byte of 0.
         o.write(new byte[] {1, 0, 1, 1, 2, 0});
         players(o, owner);
      });
      Game.waitFor(() -> GameCanvas.currentScreen == HouseScene.getInstance());
   }

   /**
    * AREA answer carrying the tile-sheet version; goHome gives 1.
    */
   private static void answerArea(short version) throws IOException {
      Game.send(Opcodes.AREA, o -> {
         o.writeByte(0);
         o.writeByte(1);
         o.writeShort(version);
         o.writeByte(0);
      });
   }

   @Before
   public void goHome() throws Exception {
      Game.start();
      GameCanvas.message = null;
      GameScreen.getInstance().show();
      HouseScene.clearStatics();
      this.house = HouseScene.getInstance();
      this.house.setMode(1);
      // Mode 1 opens a two-entry menu, counted by rows as in the other tests.
      assertEquals(2, GameCanvas.menu.height / (GameCanvas.font.getHeight() + 4));
      GameCanvas.menu.close();
      // From the house area, with no bus trip.
      GameScreen.onMap = false;
      new GoHomeAction(this.house).perform();
      expect(Opcodes.AREA, o -> o.writeInt(1));
      answerArea((short)1);
      DataBuffer asked = Game.receive();
      // The sheet is requested only when the stored one's version differs (see the version test),
      // so both orders are accepted.
      if (asked.type == Opcodes.TILE_MAP) {
         Game.send(Opcodes.TILE_MAP, o -> {
            byte[] sheet = sheet();
            o.writeInt(sheet.length);
            o.write(sheet);
            // 3 becomes the floor tile limit: TileChoiceAction treats tiles below it as floor
            // tiles and the rest as wall tiles.
            o.writeShort(3);
         });
         asked = Game.receive();
      }
      assertEquals(Opcodes.VISIT, asked.type);
      // VISIT asks for the owner's house, which is the player's own id 7.
      assertEquals(7, asked.getInput().readInt());
      visit(7);
   }

   @After
   public void backToTheMap() throws Exception {
      PopupMenu.painter = null;
      GameCanvas.menu.visible = false;
      // Sending the map ends the house, so the next goHome starts from the map screen.
      Game.sendMap();
   }

   @Test
   public void goingHomeShowsTheHouseWithItsFurnitureAndThePlayerAtTheDoorRunsMiddle() {
      // Only the table from VISIT stands in the house.
      assertEquals(1, World.objects.size());
      assertEquals(72, GameMidlet.player.x);
      assertEquals(90, GameMidlet.player.y);
      assertTrue(World.actors.contains(GameMidlet.player));
      // The door cells carry code 21 but are drawn with floor tile 0, although TILES gives 7
      // there.
      assertEquals(21, World.cells[cell(2, 4)]);
      assertEquals(0, World.tiles[cell(2, 4)]);
      // The table blocks its cell (48), and the floor beside it stays open (39).
      assertEquals(48, World.cells[cell(1, 2)]);
      assertEquals(39, World.cells[cell(2, 2)]);
   }

   @Test
   public void ownerMenuListsTheVisitorAndKickSendsTheirId() throws Exception {
      Game.send(Opcodes.HOUSE_PLAYERS, o -> players(o, 7, 8));
      Game.waitFor(() -> World.actors.size() == 2);
      this.house.showMainMenu();
      // The owner's main menu has 4 entries; the visit menu lists the one visitor, and key 5 kicks
      // them.
      assertEquals(4, GameCanvas.menu.height / (GameCanvas.font.getHeight() + 4));
      GameCanvas.menu.close();
      this.house.showVisitMenu();
      assertEquals(1, GameCanvas.menu.height / (GameCanvas.font.getHeight() + 4));
      Game.press(5);
      expect(Opcodes.KICK, o -> o.writeInt(8));
   }

   @Test
   public void aPieceFromAGroupFollowsTheCursorAndIsBoughtWithTheChosenPrice() throws Exception {
      // Opens the Bàn group; key 5 picks its first piece, after which the left command reads Đặt.
      new CategoryAction(this.house, "Bàn").perform();
      Game.press(5);
      Game.waitFor(() -> this.house.leftCommand.label.equals("Đặt"));
      // Key 4 moves the piece one cell left, from the player's cell 3, 3 to 2, 3.
      Game.press(4);
      this.house.leftCommand.action.perform();
      assertEquals("Trả bằng:", GameCanvas.message);
      // Key 8 steps to the second price and key 5 takes it; the request is id 1, cell 2, 3, then
      // 2.
      Game.press(8);
      Game.press(5);
      expect(Opcodes.BUY_ITEM, bytes(0, 1, 2, 3, 2));
      Game.send(Opcodes.BUY_ITEM, o -> o.write(new byte[] {0, 1, 2, 3, 0}));
      // After the server's answer the piece is placed and blocks cell 2, 3.
      Game.waitFor(() -> World.objects.size() == 2);
      assertEquals(48, World.cells[cell(2, 3)]);
   }

   @Test
   public void paintedTilesCostIsAskedAndNoRollsThemBackYesKeepsThem() throws Exception {
      // Decorating asks for tile definitions with an empty body; tiles 0 to 5 cost 80, and tiles 6
      // and 7 have -1 for both prices.
      new DecorateAction(this.house).perform();
      expect(Opcodes.TILE_DEFS, o -> {});
      Game.send(Opcodes.TILE_DEFS, o -> {
         o.writeByte(8);
         for (int index = 0; index < 8; index++) {
            o.writeUTF("T" + index);
            o.writeInt(index < 6 ? 80 : -1);
            o.writeInt(-1);
         }
      });
      Game.waitFor(() -> GameCanvas.menu.visible);
      // Key 6 moves to tile 1 and key 5 chooses it.
      Game.press(6);
      Game.press(5);
      Game.waitFor(() -> HouseScene.getSelected(this.house) == 1);
      // First pass answers 0 (key 8 moves to the second choice) and the tile falls back to floor
      // 0; second pass answers 1 and tile 1 stays.
      for (int answer = 0; answer < 2; answer++) {
         final int yes = answer;
         // "Đặt" paints the player's cell, "Xong" sends it.
         this.house.leftCommand.action.perform();
         assertEquals(1, World.tiles[cell(3, 3)]);
         this.house.rightCommand.action.perform();
         // A count of 1, then cell 21 (3, 3) and tile 1, each as a short.
         expect(Opcodes.EDIT_TILES, bytes(0, 1, 0, cell(3, 3), 0, 1));
         // Result 0 makes the client show a menu to confirm the paint.
         this.result(0);
         Game.waitFor(() -> GameCanvas.menu.visible);
         if (yes == 0) {
            Game.press(8);
         }
         Game.press(5);
         expect(Opcodes.CONFIRM_TILES, o -> o.writeInt(yes));
         this.result(2 - yes);
         // The server's text, R2 or R1, is shown as the message.
         Game.waitFor(() -> GameCanvas.message.equals("R" + (2 - yes)));
         assertEquals(yes, World.tiles[cell(3, 3)]);
         // Re-enters placement and picks tile 1 again, so the second pass starts like the first.
         HouseScene.triggerEnterPlacement(this.house);
         GameCanvas.menu.close();
         new TileChoiceAction(this.house, 1).perform();
      }
   }

   private void result(int result) throws IOException {
      Game.send(Opcodes.EDIT_TILES, o -> {
         o.writeShort(result);
         o.writeUTF("R" + result);
      });
   }

   @Test
   public void aPieceIsMovedTurnedAndSold() throws Exception {
      Furniture table = (Furniture)World.objects.elementAt(0);
      HouseScene.beginEditing(this.house);
      HouseScene.setTileX(this.house, 1);
      HouseScene.setTileY(this.house, 2);
      new MoveItemAction(this.house, 0, table).perform();
      // Starting the move frees the table's old cell before the new one is chosen.
      assertEquals(39, World.cells[cell(1, 2)]);
      HouseScene.setTileX(this.house, 2);
      this.house.leftCommand.action.perform();
      // Id 1, from cell 1, 2 to cell 2, 2, with a turn of 0.
      expect(Opcodes.MOVE_ITEM, bytes(0, 1, 1, 2, 2, 2, 0));
      assertEquals(48, World.cells[cell(2, 2)]);
      new RotateItemAction(this.house, table).perform();
      // Turning sends a move to the same cell with the last byte 1.
      expect(Opcodes.MOVE_ITEM, bytes(0, 1, 2, 2, 2, 2, 1));
      new SellItemAction(this.house, table).perform();
      expect(Opcodes.SELL_ITEM, bytes(0, 1, 2, 2));
      // Once the server repeats id and cell with a trailing 1, the piece is gone and its cell is
      // open.
      Game.send(Opcodes.SELL_ITEM, o -> o.write(new byte[] {0, 1, 2, 2, 1}));
      Game.waitFor(() -> World.objects.size() == 0);
      assertEquals(39, World.cells[cell(2, 2)]);
   }

   @Test
   public void aFriendsHouseOpensFromTheFriendsList() throws Exception {
      // With no friends list held, the client requests it: FRIENDS with 0, then with 1.
      FriendListScreen.friends = null;
      new VisitFriendAction(this.house).perform();
      expect(Opcodes.FRIENDS, o -> o.writeInt(0));
      Game.send(Opcodes.FRIENDS, o -> players(o, 8));
      expect(Opcodes.FRIENDS, o -> o.writeInt(1));
      Game.send(Opcodes.AREA, o -> {
         o.write(new byte[] {1, 0, 0, 0});
         players(o, 8);
      });
      Game.waitFor(() -> GameCanvas.currentScreen == FriendListScreen.getInstance());
      FriendListScreen.getInstance().leftCommand.action.perform();
      // "Chọn" leaves the list, as "Đóng" does, so that the bus can run from the map.
      assertEquals(this.house, GameCanvas.currentScreen);
      // The bus runs from the map; AREA for area 1 comes first, then VISIT for friend 8.
      expect(Opcodes.AREA, o -> o.writeInt(1));
      answerArea((short)1);
      expect(Opcodes.VISIT, o -> o.writeInt(8));
      visit(8);
      this.house.showMainMenu();
      // In another player's house the main menu has 1 entry, against 4 for the owner.
      assertEquals(1, GameCanvas.menu.height / (GameCanvas.font.getHeight() + 4));
   }

   @Test
   public void chatInTheHouseGoesToTheRoomUnlessBlank() throws Exception {
      // A blank message sends nothing, so the first message received is "chào".
      this.house.sendMessage("  ");
      this.house.sendMessage("chào");
      DataBuffer sent = Game.receive();
      assertEquals(Opcodes.CHAT, sent.type);
      assertEquals("chào", sent.getInput().readUTF());
   }

   @Test
   public void leavingAsksTheServerWhoseMapEndsTheHouse() throws Exception {
      // Leaving only asks, with LEAVE_HOUSE and 0; the house ends when the map arrives, which also
      // clears its objects.
      new ExitAction(this.house).perform();
      expect(Opcodes.LEAVE_HOUSE, o -> o.writeInt(0));
      Game.sendMap();
      assertEquals(0, World.objects.size());
   }

   @Test
   public void tileSheetIsKeptInOneRecordAndFetchedOnlyForAnotherVersion() throws Exception {
      this.house.saveTileMap(sheet(), 3);
      DataInputStream record = Catalog.openRecord("avatarTileMap");
      // Record layout: the version (1, from goHome's AREA), the floor tile limit (3), then the
      // sheet bytes.
      assertEquals(1, record.readShort());
      assertEquals(3, record.readShort());
      assertEquals(sheet().length, record.available());
      HouseScene.clearStatics();
      // Same version 1, so the stored sheet is read back with floor tile limit 3.
      HouseScene.getInstance().handleResponse(0, 1, (short)1, new Vector());
      assertEquals(3, HouseScene.getFloorTileLimit());
      HouseScene.clearStatics();
      // This chat goes out before any sheet request, so reading CHAT first shows the same-version
      // answer above asked for nothing.
      HouseScene.getInstance().sendMessage("x");
      // Version 2 differs, so a TILE_MAP request follows.
      HouseScene.getInstance().handleResponse(0, 1, (short)2, new Vector());
      assertEquals(Opcodes.CHAT, Game.receive().type);
      assertEquals(Opcodes.TILE_MAP, Game.receive().type);
      // Saving after the fetch stores the new version 2.
      HouseScene.getInstance().saveTileMap(sheet(), 3);
      assertEquals(2, Catalog.openRecord("avatarTileMap").readShort());
   }

   // The message for placing the catalogue's piece at the cell, null when it may go there.
   private String place(int piece, int x, int y) {
      GameCanvas.message = null;
      HouseScene.setTileX(this.house, x);
      HouseScene.setTileY(this.house, y);
      // tryPlaceItem must return true exactly when it set a refusal message.
      assertEquals(HouseScene.tryPlaceItem(this.house, (ShopItem)Catalog.items.elementAt(piece)), GameCanvas.message != null);
      return GameCanvas.message;
   }

   @Test
   public void piecesGoOnOpenFloorOnlyAndWallPiecesAtAWallOnceATile() {
      // Wall cell 1, 1 and the table's cell 1, 2 refuse piece 1; open floor at 2, 3 takes it.
      assertEquals("Bạn không được đặt ở đây.", this.place(0, 1, 1));
      assertEquals("Bạn không được đặt ở đây.", this.place(0, 1, 2));
      assertNull(this.place(0, 2, 3));
      // The wall piece needs a cell right under the wall row: 2, 3 refuses it and 2, 2 takes it,
      // until a piece 5 stands at pixel 48, 48, which is cell 2, 2.
      assertEquals("Phải đặt sát tường.", this.place(3, 2, 3));
      assertNull(this.place(3, 2, 2));
      Furniture picture = new Furniture();
      picture.itemId = 5;
      picture.x = 48;
      picture.y = 48;
      this.house.addItem(picture);
      assertEquals("Đã có vật phẩm", this.place(3, 2, 2));
   }

   @Test
   public void theCursorStopsAtTheBorderAndTheTopRowHasNoWallAbove() throws Exception {
      HouseScene.beginEditing(this.house);
      // x, y and a key that steps past the border there
      int[][] steps = {{0, 0, 2}, {0, 0, 4}, {5, 4, 6}, {5, 4, 8}};
      // Keys 2 and 4 from 0, 0 and keys 6 and 8 from 5, 4 must each leave the cursor where it was.
      for (int[] step : steps) {
         HouseScene.setTileX(this.house, step[0]);
         HouseScene.setTileY(this.house, step[1]);
         Game.press(step[2]);
         assertEquals(step[0], HouseScene.getTileX(this.house));
         assertEquals(step[1], HouseScene.getTileY(this.house));
      }
      // With cell 2, 0 made floor, the row above it lies outside the map, so there is no wall and
      // the wall piece is refused.
      World.tiles[cell(2, 0)] = 0;
      assertEquals("Phải đặt sát tường.", this.place(3, 2, 0));
      HouseScene.setSelected(this.house, 3);
      HouseScene.setPendingMove(this.house, true);
      // Paints into a 144 × 120 image, the 6 × 5 cells of 24, with tile 3 chosen and a move
      // pending; painting must not throw.
      this.house.paintBuildGrid(javax.microedition.lcdui.Image.createImage(144, 120).getGraphics());
      Furniture table = new Furniture();
      table.itemId = 1;
      table.x = 48;
      this.house.addItem(table);
      // A piece added on the top row keeps y 0.
      assertEquals(0, table.y);
   }

   @Test
   public void tilesAreRepaintedOnlyWithTheirKindAndOnlyWhenForSale() {
      FurnitureDef[] defs = new FurnitureDef[8];
      for (int index = 0; index < 8; index++) {
         defs[index] = new FurnitureDef();
         // Tiles 0 to 5 cost 1; tiles 6 and 7 are not for sale.
         defs[index].primaryPrice = index < 6 ? 1 : -1;
         defs[index].secondaryPrice = -1;
      }
      this.house.setTileDefs(defs);
      GameCanvas.menu.close();
      // tile, x, y, the tile after: floor on floor and wall on wall only, and not on the edge
      int[][] tries = {{1, 2, 2, 1}, {1, 2, 1, 3}, {4, 2, 1, 4}, {4, 3, 3, 0}, {4, 0, 0, 6}};
      // With the floor tile limit at 3, tile 1 paints floor 2, 2 but not wall 2, 1, and wall tile
      // 4 paints wall 2, 1 but not floor 3, 3 or edge 0, 0.
      for (int[] paint : tries) {
         HouseScene.setSelected(this.house, paint[0]);
         HouseScene.setTileX(this.house, paint[1]);
         HouseScene.setTileY(this.house, paint[2]);
         this.house.placeTile();
         assertEquals(paint[3], World.tiles[cell(paint[1], paint[2])]);
      }
   }

   @Test
   public void footprintsTakeTheirBlockTypeAndClearOnlyWhenOnePieceStandsThere() {
      for (int id = 1; id <= 3; id++) {
         Furniture piece = new Furniture();
         piece.itemId = (short)id;
         piece.x = id * 24;
         piece.y = 72;
         HouseScene.stampFootprint(piece);
         // Pieces 1, 2 and 3 in cells 1 to 3 of row 3 stamp 48, 38 and 67, from block types 0, 1
         // and 2.
         assertEquals(new int[] {48, 38, 67}[id - 1], World.cells[cell(id, 3)]);
      }
      Furniture second = new Furniture();
      second.itemId = 1;
      second.x = 24;
      second.y = 48;
      this.house.addItem(second);
      Furniture sold = new Furniture();
      sold.itemId = 1;
      sold.x = 1;
      sold.y = 2;
      // With a second table at 1, 2 beside the one from VISIT, the first removal leaves the cell
      // blocked and the second opens it.
      this.house.removeItem(sold);
      assertEquals(48, World.cells[cell(1, 2)]);
      this.house.removeItem(sold);
      assertEquals(39, World.cells[cell(1, 2)]);
   }
}
