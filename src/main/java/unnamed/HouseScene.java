/*
 * Runs the interior of a house: loadHouse takes the tile layout, furniture and visitors sent by
 * the server, builds the World.cells grid from each tile's value against floorTileLimit, places
 * any unplaced furniture and puts the player at a spawn point. Two editing flows share one cursor.
 * In tile painting, requestTileDefs leads to setTileDefs and then enterPlacementMode. In furniture
 * placement, beginEditing starts it and canPlaceItem checks each spot. While placementActive is
 * set, handleInput moves the cursor rather than the avatar, and paintBuildGrid outlines valid
 * cells. The tile sheet image is cached in the "avatarTileMap" record together with its version
 * and floorTileLimit, and handleResponse refetches it when the server's version differs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class HouseScene extends Screen implements HouseListener {
   /**
    * Lazily created by getInstance and dropped again by clearStatics.
    */
   public static HouseScene instance;
   private int tileX;
   private int tileY;
   /**
    * Stays -1 while nothing is chosen. In tile painting it holds a tile value that also indexes
    * tileDefs. While an item is being placed or dragged it indexes Catalog.items instead, which is
    * how paintBuildGrid reads it.
    */
   private int selectedIndex = -1;
   private MenuItem placeCommand;
   private MenuItem doneCommand;
   MenuItem menuCommand;
   /**
    * Splits tile values into two kinds. Values below it are floor, and loadHouse marks them 39 in
    * World.cells. Values at or above it are wall. It is read from the cached record or set by
    * saveTileMap.
    */
   private static short floorTileLimit;
   /**
    * When set, paintBuildGrid draws the selected catalog item at the cursor, and updateOverlay
    * leaves the right command alone.
    */
   private boolean pendingMove = false;
   private Vector items;
   private byte houseType = -1;
   /**
    * Chooses which cells paintBuildGrid outlines while painting tiles: 0 for priced wall tiles, 1
    * for floor tiles. While it is not -1, the name and price of tileDefs[selectedIndex] are drawn
    * above the cursor.
    */
   private int editMode = -1;
   /**
    * Index into items of the furniture being dragged. handleInput moves that piece along with the
    * cursor.
    */
   private int itemIndex = -1;
   private int ownerId;
   /**
    * Switches handleInput from moving the avatar to moving the tile cursor, and makes
    * paintBuildGrid draw the editing overlay.
    */
   private boolean placementActive = false;
   private FurnitureDef[] tileDefs;
   private TilePoint dragOffset;
   /**
    * Filled in by loadHouse. It is where the player returns after editing or after a server
    * result.
    */
   private TilePoint spawnPoint;
   private TileMap tileMap;
   private Image handImage;
   /**
    * Position of the last tile accepted by placeTile. Other code reads it through getLastX and
    * getLastY.
    */
   private int lastX = -1;
   private int lastY = -1;
   /**
    * Index 0 outlines candidate cells and index 1 outlines the cursor cell, as passed by
    * paintBuildGrid.
    */
   private int[] highlightColors = new int[]{1688583, 14744065};
   /**
    * Copy of World.tiles taken before the first paint of a session. showResult brings it back when
    * the result is 2 and clears it on any non-zero result.
    */
   short[] savedTiles;
   /**
    * Bounces the hand pointer from 0 to 5 pixels downward, advancing once per paint while
    * placement is active.
    */
   private int animFrame = 0;

   public static HouseScene getInstance() {
      if (instance == null) {
         instance = new HouseScene();
      }

      return instance;
   }

   public HouseScene() {
      this.placeCommand = new MenuItem("Đặt", new PlaceAction(this));
      this.doneCommand = new MenuItem("Xong", new DoneAction(this));
      this.menuCommand = new MenuItem("Menu", new MenuAction(this));
      // The scene starts in normal mode: the center key opens the main menu and the left key
      // shares the game screen's command.
      this.centerCommand = this.menuCommand;
      this.leftCommand = GameScreen.getInstance().sharedLeftCommand;
      // The archive is opened, the hand image is read and the archive is closed again, in that
      // order, so the image must be taken before close.
      Archive.open("/effect.av");
      this.handImage = Archive.getImage("hand");
      Archive.close();
   }

   private void resetPlayerPosition() {
      // The avatar is put back into the world, since syncCursorToPlayer and beginEditing take it
      // out. The camera position is multiplied by ScreenBase.scale because spawnPoint is kept in
      // unscaled pixels.
      World.addActor(GameMidlet.player);
      GameMidlet.player.x = this.spawnPoint.x;
      GameMidlet.player.y = this.spawnPoint.y;
      GameMidlet.player.moveState = 0;
      Camera.getInstance().moveTo(this.spawnPoint.x * ScreenBase.scale, this.spawnPoint.y * ScreenBase.scale);
   }

   protected final void showMainMenu() {
      Vector vector = new Vector();
      // Editing the house, kicking and setting a password are offered only to the owner. Every
      // visitor gets the exit entry.
      if (this.ownerId == GameMidlet.player.id) {
         vector.addElement(new MenuItem("Chỉnh sửa nhà", new EditHouseAction(this)));
         int count = 0;

         for (int index = 0; index < World.actors.size(); index++) {
            Actor player;
            if ((player = (Actor)World.actors.elementAt(index)).kind == 0) {
               count++;
            }
         }

         // Kick appears only when World.actors holds more than one actor of kind 0.
         if (count > 1) {
            vector.addElement(new MenuItem("Đuổi", new KickAction(this)));
         }

         vector.addElement(new MenuItem("Đặt mật khẩu", new SetPasswordAction(this)));
      }

      vector.addElement(new MenuItem("Thoát", new ExitAction(this)));
      main.GameCanvas.menu.show(vector, 0);
   }

   protected final void showShopMenu() {
      Vector vector;
      (vector = new Vector()).addElement(new MenuItem("Mua đồ", new BuyItemsAction(this)));
      vector.addElement(new MenuItem("lát gạch, sơn tường", new DecorateAction(this)));
      // Moving or selling is offered only when the house has at least one piece of furniture.
      if (this.items.size() > 0) {
         vector.addElement(new MenuItem("Chuyển, bán đồ", new ManageItemsAction(this)));
      }

      main.GameCanvas.menu.show(vector, 2);
   }

   private void syncCursorToPlayer() {
      KeyState.clear();
      // Pixel position divided by tile size gives the cursor tile. For example, with a tile size
      // of 24, x = 250 gives column 10. The avatar then leaves the world while the cursor stands
      // in for it.
      this.tileX = GameMidlet.player.x / World.tileSize;
      this.tileY = GameMidlet.player.y / World.tileSize;
      World.removeActor(GameMidlet.player);
   }

   protected final void showItemMenu() {
      int found = -1;

      // Takes the first item whose top-left tile equals the cursor tile. If several pieces share
      // that tile, later ones are never chosen here.
      for (int index = 0; index < this.items.size(); index++) {
         Furniture furniture;
         if ((furniture = (Furniture)this.items.elementAt(index)).x / World.tileSize == this.tileX && furniture.y / World.tileSize == this.tileY) {
            found = index;
            break;
         }
      }

      if (found == -1) {
         main.GameCanvas.showMessage("Không có vật phẩm ở đây");
      } else {
         Furniture selected = (Furniture)this.items.elementAt(found);
         Vector vector;
         (vector = new Vector()).addElement(new MenuItem("Di chuyển", new MoveItemAction(this, found, selected)));
         vector.addElement(new MenuItem("Xoay", new RotateItemAction(this, selected)));
         vector.addElement(new MenuItem("Bán", new SellItemAction(this, selected)));
         main.GameCanvas.menu.show(vector, 2);
         // Places the popup centered over the cursor tile and just above it, converting world
         // pixels to screen pixels by subtracting the camera position.
         main.GameCanvas.menu.setPosition(this.tileX * World.tileSize - Camera.getInstance().x - main.GameCanvas.menu.width / 2 + 12, this.tileY * World.tileSize - Camera.getInstance().y - main.GameCanvas.menu.height - 12);
      }
   }

   protected final void showVisitMenu() {
      Vector vector = new Vector();

      for (int index = 0; index < World.actors.size(); index++) {
         Avatar visitor;
         // Lists every actor of kind 0 other than the local player, and casts each one to Avatar
         // to read its name.
         if ((visitor = (Avatar)World.actors.elementAt(index)).kind == 0 && visitor.id != GameMidlet.player.id) {
            MenuItem menuItem = new MenuItem(visitor.name, new PlayerChoiceAction(this, visitor));
            vector.addElement(menuItem);
         }
      }

      main.GameCanvas.menu.show(vector, 0);
   }

   public static void refreshHud() {
      // Reruns the game screen's main command action so the shared HUD is rebuilt.
      GameScreen.getInstance().mainCommand.action.perform();
   }

   protected final void requestTileDefs() {
      // The request is sent only while tileDefs is unset. Once setTileDefs has stored them, this
      // does nothing.
      if (this.tileDefs == null) {
         KeyState.clear();
         ServiceClient request;
         (request = GameService.getInstance()).beginMessage(Opcodes.TILE_DEFS);
         request.send();
         main.GameCanvas.showLoading();
      }
   }

   private void enterPlacementMode() {
      this.syncCursorToPlayer();
      // A snapshot is taken only when none is held, so repeated calls within one session keep the
      // state from before the first edit until showResult clears it.
      if (this.savedTiles == null) {
         this.savedTiles = new short[World.tiles.length];

         for (int index = 0; index < World.tiles.length; index++) {
            this.savedTiles[index] = World.tiles[index];
         }
      }

      // Tile painting replaces the normal commands: left places a tile, right finishes, and center
      // opens the tile chooser.
      this.pendingMove = false;
      this.leftCommand = this.placeCommand;
      this.rightCommand = this.doneCommand;
      this.centerCommand = new MenuItem("Chọn", new ChooseAction(this));
      Vector vector = new Vector();

      for (int index = 0; index < this.tileDefs.length; index++) {
         // Only tiles with at least one price are offered. The menu entry keeps the index,
         // which is also the tile value that gets painted.
         if (this.tileDefs[index].primaryPrice != -1 || this.tileDefs[index].secondaryPrice != -1) {
            vector.addElement(new TileMenuItem(
               this,
               new StringBuffer(String.valueOf(this.tileDefs[index].name)).append("(").append(main.GameCanvas.formatPrice(this.tileDefs[index].primaryPrice, this.tileDefs[index].secondaryPrice, true)).append(")").toString(),
               new TileChoiceAction(this, index),
               index
            ));
         }
      }

      // With no priced tiles, no picker is shown.
      if (vector.size() > 0) {
         // The chooser sits at the bottom of the screen with square entries of 27 scaled pixels.
         main.GameCanvas.menu.showAt(vector, main.GameCanvas.popupX, main.GameCanvas.screenHeight - 27 * ScreenBase.scale - 10, 27 * ScreenBase.scale, 27 * ScreenBase.scale);
      }
   }

   private void exitPlacementMode() {
      // Clears every piece of editing state so that input, painting and updateOverlay return to
      // normal mode.
      this.itemIndex = -1;
      this.selectedIndex = -1;
      this.placementActive = false;
      this.pendingMove = false;
      this.leftCommand = GameScreen.getInstance().sharedLeftCommand;
      this.centerCommand = this.menuCommand;
      this.rightCommand = null;
      // The avatar is re-added only when the world lacks it, so a second call cannot add it twice.
      if (World.findActor(GameMidlet.player.id) == null) {
         this.resetPlayerPosition();
      }
   }

   // Returns true (after showing the reason) when the item cannot be placed at the cursor.
   private boolean canPlaceItem(ShopItem shopItem) {
      // Items whose placement is not 2 stand on the floor. The cursor cell and every cell of the
      // footprint, taken as offsets from the cursor, must still be 39, so any cell already stamped
      // by stampFootprint refuses the spot.
      if (shopItem.placement != 2) {
         if (World.cells[this.tileY * World.width + this.tileX] != 39) {
            main.GameCanvas.showMessage("Bạn không được đặt ở đây.");
            return true;
         }

         for (int index = 0; index < shopItem.footprint.size(); index++) {
            TilePoint offset = (TilePoint)shopItem.footprint.elementAt(index);
            if (World.cells[(this.tileY + offset.y) * World.width + (this.tileX + offset.x)] != 39) {
               main.GameCanvas.showMessage("Bạn không được đặt ở đây.");
               return true;
            }
         }

         return false;
      }

      String message = "";

      // For placement 2, the same catalog item may not appear twice on one tile. The dragged item
      // at itemIndex is skipped, so it does not block its own new spot. message stays empty unless
      // such a duplicate is found.
      for (int index = 0; index < this.items.size(); index++) {
         Furniture furniture = (Furniture)this.items.elementAt(index);
         if (index != this.itemIndex && furniture.itemId == shopItem.id && this.tileX == furniture.x / World.tileSize && this.tileY == furniture.y / World.tileSize) {
            message = "Đã có vật phẩm";
            break;
         }
      }

      if (!message.equals("")) {
         main.GameCanvas.showMessage(message);
         return true;
      } else if (shopItem.placement == 2) {
         int i = (this.tileY - 1) * World.width + this.tileX;
         // The item must sit on a floor tile directly below a wall tile, and the top row is
         // refused. For example, with floorTileLimit 10, a tile above of 12 and a current tile of
         // 3 is accepted, while a current tile of 11 is refused.
         if (this.tileY == 0 || World.tiles[i] < floorTileLimit || World.tiles[this.tileY * World.width + this.tileX] >= floorTileLimit) {
            main.GameCanvas.showMessage("Phải đặt sát tường.");
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public final void addItem(Furniture furniture) {
      // Applies the same one-pixel shift that loadHouse gives stackable items, then stamps the
      // cells and re-sorts World.objects so drawing order follows the new y.
      if (isStackable(furniture)) {
         furniture.y++;
      }

      this.items.addElement(furniture);
      World.objects.addElement(furniture);
      stampFootprint(furniture);
      World.sortObjects(World.objects);
   }

   protected final void placeTile() {
      if (this.selectedIndex != -1) {
         // tileDefs is indexed by tile value. A tile whose definition has neither price cannot be
         // repainted. A tile may only be swapped for one of the same kind: floor for floor, wall
         // for wall, judged by floorTileLimit on both selectedIndex and the current tile.
         int index = this.tileY * World.width + this.tileX;
         // For example, with floorTileLimit 10, choosing tile 4 over current tile 12 is refused
         // because they are of different kinds. Choosing tile 4 over tile 7 is painted, provided
         // tile 7's definition has a price. Nothing is sent here, since the change stays local in
         // World.tiles.
         if (this.tileDefs[World.tiles[index]].secondaryPrice == -1 && this.tileDefs[World.tiles[index]].primaryPrice == -1) {
            main.GameCanvas.showMessage("Bạn không được đặt ở đây.");
         } else if (this.selectedIndex < floorTileLimit && World.tiles[index] >= floorTileLimit
            || this.selectedIndex >= floorTileLimit && World.tiles[index] < floorTileLimit) {
            main.GameCanvas.showMessage("Bạn không được đặt ở đây.");
         } else {
            // lastX/lastY keep the position of the last accepted paint.
            this.lastX = this.tileX;
            this.lastY = this.tileY;
            World.tiles[this.tileY * World.width + this.tileX] = (short)this.selectedIndex;
         }
      }
   }

   public final void handleInput() {
      // The base class handles the commands first. After that, either the scene and avatar or the
      // cursor take the rest of the input, never both.
      super.handleInput();
      if (!this.placementActive) {
         main.GameCanvas.scene.handleInput();
         GameMidlet.player.handleInput();
      } else {
         boolean moved = false;
         // Only one direction is handled per frame because of the else-if chain. Key 2 moves up, 4
         // moves left, 6 moves right and 8 moves down. Left and right also turn the hidden avatar.
         if (main.GameCanvas.isKeyPressed(2)) {
            // isTileBlocked is true for blocking tiles, so the cursor steps only onto other tiles.
            // The clamp afterwards keeps it inside the map.
            if (!isTileBlocked(this.tileX, this.tileY - 1)) {
               this.tileY--;
            }

            if (this.tileY < 0) {
               this.tileY = 0;
            }

            moved = true;
         } else if (main.GameCanvas.isKeyPressed(4)) {
            if (!isTileBlocked(this.tileX - 1, this.tileY)) {
               this.tileX--;
            }

            if (this.tileX < 0) {
               this.tileX = 0;
            }

            moved = true;
            GameMidlet.player.facing = Avatar.FACING_LEFT;
         } else if (main.GameCanvas.isKeyPressed(6)) {
            if (!isTileBlocked(this.tileX + 1, this.tileY)) {
               this.tileX++;
            }

            if (this.tileX >= World.width) {
               this.tileX = World.width - 1;
            }

            moved = true;
            GameMidlet.player.facing = 0;
         } else if (main.GameCanvas.isKeyPressed(8)) {
            if (!isTileBlocked(this.tileX, this.tileY + 1)) {
               this.tileY++;
            }

            if (this.tileY >= World.height) {
               this.tileY = World.height - 1;
            }

            moved = true;
         }

         if (main.GameCanvas.touched) {
            // The screen touch is converted to a tile by adding the camera offset and dividing by
            // the scaled tile size. For example, camera x 100 and touch x 140 with tile size 24
            // and scale 1 give column 10. Tapping the cursor's own tile runs the left command,
            // such as place, before the cursor moves. A touch skips the blocked-tile test.
            int touchX = (Camera.getInstance().x + main.GameCanvas.touchX) / (World.tileSize * ScreenBase.scale);
            int touchY = (Camera.getInstance().y + main.GameCanvas.touchY) / (World.tileSize * ScreenBase.scale);
            if (touchX == this.tileX && touchY == this.tileY && this.leftCommand != null) {
               this.leftCommand.action.perform();
            }

            this.tileX = touchX;
            this.tileY = touchY;
            moved = true;
            main.GameCanvas.touched = false;
         }

         if (moved) {
            // The hidden avatar tracks the cursor 12 pixels into the tile, so that
            // exitPlacementMode, resetPlayerPosition aside, or syncCursorToPlayer can later read
            // the tile back from its position. A dragged piece snaps to the tile origin, and the
            // objects are re-sorted for depth.
            GameMidlet.player.x = this.tileX * World.tileSize + 12;
            GameMidlet.player.y = this.tileY * World.tileSize + 12;
            if (this.itemIndex != -1 && this.items.size() > 0) {
               Furniture dragged;
               (dragged = (Furniture)this.items.elementAt(this.itemIndex)).x = this.tileX * World.tileSize;
               dragged.y = this.tileY * World.tileSize;
               World.sortObjects(World.objects);
            }
         }
      }
   }

   // True when the tile blocks the cursor (edge tile, or no tile, as past the map's border).
   private static boolean isTileBlocked(int x, int y) {
      // Besides being outside the map, a tile is blocked when its value equals the tile set's
      // frame count minus two or equals -1.
      return x < 0 || y < 0 || x >= World.width || y >= World.height || World.tiles[y * World.width + x] == World.tileSet.frameCount - 2 || World.tiles[y * World.width + x] == -1;
   }

   public final void updateOverlay() {
      GameScreen.getInstance().updateOverlay();
      // Outside all editing, and once the game screen has a right command, the shared right
      // command is restored that rightCommand cleared during editing.
      if (!this.placementActive && !this.pendingMove && this.rightCommand == null && GameScreen.getInstance().rightCommand != null) {
         this.rightCommand = World.sharedRightCommand;
      }
   }

   public final void paint(Graphics graphics) {
      // The house is drawn before super.paint, so the commands painted by the base class end up on
      // top.
      this.paintBuildGrid(graphics);
      super.paint(graphics);
   }

   public final void paintBuildGrid(Graphics graphics) {
      main.GameCanvas.scene.draw(graphics);
      // Cell outlines are skipped while a menu is open. Outlines are inset by 2 pixels and 20
      // wide, and the cursor gets a full-tile outline in the second color.
      if (this.placementActive && !main.GameCanvas.menu.visible) {
         if (!this.pendingMove && this.itemIndex == -1) {
            if (this.selectedIndex != -1) {
               for (int index = 0; index < World.cells.length; index++) {
                  // In mode 0, wall tiles are outlined whose value lies inside tileDefs and has a
                  // price. In mode 1, every floor tile is outlined. The chosen tile is then drawn
                  // at the cursor as a preview.
                  if (this.editMode == 0 && World.tiles[index] >= floorTileLimit && World.tiles[index] < this.tileDefs.length
                     && (this.tileDefs[World.tiles[index]].secondaryPrice != -1 || this.tileDefs[World.tiles[index]].primaryPrice != -1)
                     || this.editMode == 1 && World.tiles[index] < floorTileLimit) {
                     this.drawCellBorder(graphics, 2 + index % World.width * World.tileSize, 2 + index / World.width * World.tileSize, 0, 20);
                  }
               }

               World.tileSet.drawFrame(this.selectedIndex, this.tileX * World.tileSize * ScreenBase.scale, this.tileY * World.tileSize * ScreenBase.scale, 0, 0, graphics);
            }
         } else if (this.selectedIndex != -1) {
            ShopItem shopItem;
            if ((shopItem = (ShopItem)Catalog.items.elementAt(this.selectedIndex)).placement == 2) {
               for (int index = 0; index < World.tiles.length; index++) {
                  // Starting at index World.width skips the top row, so index - World.width is
                  // always a valid tile. This outlines floor tiles lying directly under a wall,
                  // matching the wall rule in canPlaceItem.
                  if (index >= World.width && World.tiles[index] < floorTileLimit && World.tiles[index - World.width] >= floorTileLimit) {
                     this.drawCellBorder(graphics, 2 + index % World.width * World.tileSize, 2 + index / World.width * World.tileSize, 0, 20);
                  }
               }
            } else {
               for (int index = 0; index < World.cells.length; index++) {
                  // For floor items, every cell still 39 is outlined except the one under the
                  // cursor, which gets its own border below.
                  if (World.cells[index] == 39 && (index % World.width != this.tileX || index / World.width != this.tileY)) {
                     this.drawCellBorder(graphics, 2 + index % World.width * World.tileSize, 2 + index / World.width * World.tileSize, 0, 20);
                  }
               }
            }
         }

         this.drawCellBorder(graphics, this.tileX * World.tileSize, this.tileY * World.tileSize, 1, World.tileSize);
      }

      main.GameCanvas.scene.drawForeground(graphics);
      if (this.placementActive) {
         if (this.pendingMove && this.selectedIndex != -1) {
            ShopItem shopItem = (ShopItem)Catalog.items.elementAt(this.selectedIndex);
            Catalog.drawImage(graphics, shopItem.imageId, (this.tileX * World.tileSize + shopItem.offsetX) * ScreenBase.scale, (this.tileY * World.tileSize + shopItem.offsetY) * ScreenBase.scale, 0);
         }

         if (!main.GameCanvas.menu.visible) {
            // The hand image is anchored at its bottom center over the middle of the tile. Adding
            // animFrame to y makes it bob.
            graphics.drawImage(this.handImage, (this.tileX * World.tileSize + 12) * ScreenBase.scale, (this.tileY * World.tileSize + this.animFrame) * ScreenBase.scale, Graphics.BOTTOM | Graphics.HCENTER);
         }

         if (this.editMode != -1) {
            main.GameCanvas.font
               .drawString(
                  graphics,
                  new StringBuffer(String.valueOf(this.tileDefs[this.selectedIndex].name))
                     .append("(")
                     .append(main.GameCanvas.formatPrice(this.tileDefs[this.selectedIndex].primaryPrice, this.tileDefs[this.selectedIndex].secondaryPrice, true))
                     .append(")")
                     .toString(),
                  (this.tileX * World.tileSize + 12) * ScreenBase.scale,
                  (this.tileY * World.tileSize - 40) * ScreenBase.scale,
                  2
               );
         }

         // Counts 0 to 5 and wraps, so each bob spans six paints.
         this.animFrame++;
         if (this.animFrame > 5) {
            this.animFrame = 0;
         }
      }

      main.GameCanvas.drawOverlay(graphics);
      World.paintTop(graphics);
   }

   private void drawCellBorder(Graphics graphics, int x, int y, int colorIndex, int size) {
      graphics.setColor(this.highlightColors[colorIndex]);
      // MIDP drawRect covers width + 1 by height + 1 pixels, so size - 1 keeps the outline within
      // size pixels at scale 1.
      graphics.drawRect(x * ScreenBase.scale, y * ScreenBase.scale, (size - 1) * ScreenBase.scale, (size - 1) * ScreenBase.scale);
   }

   public final void loadHouse(byte houseType, int ownerId, short[] tiles, byte width, Vector items, Vector players) {
      this.houseType = houseType;
      this.ownerId = ownerId;
      this.items = items;
      World.width = width;
      // Height is the tile count divided by the row width, so tiles.length must be a multiple of
      // width. For example, 120 tiles with width 12 give 10 rows.
      World.height = (short)(tiles.length / width);
      World.tiles = tiles;
      main.GameCanvas.scene.load(68 + this.houseType);
      World.focusId = -1;
      int wallTileX = -1;
      int wallCount = 0;

      // Floor tiles become 39 in World.cells and all other tiles become 48. This grid is what
      // canPlaceItem and paintBuildGrid test.
      for (int col = 0; col < width; col++) {
         for (int row = 0; row < World.height; row++) {
            if (World.tiles[row * width + col] < floorTileLimit) {
               World.cells[row * width + col] = 39;
            } else {
               World.cells[row * width + col] = 48;
            }
         }

         // A bottom-row tile is matched when its value equals the tile sheet's row count minus
         // one. It then takes the value of the tile above it, its cell becomes 21, and the run of
         // such columns is counted. This reads tileMap.image, so the tile map must already be
         // loaded.
         if (World.tiles[(World.height - 1) * width + col] == this.tileMap.image.getHeight() / (World.tileSize * ScreenBase.scale) - 1) {
            World.tiles[(World.height - 1) * width + col] = World.tiles[(World.height - 2) * width + col];
            World.cells[(World.height - 1) * width + col] = 21;
            wallCount++;
            if (wallTileX == -1) {
               wallTileX = col * World.tileSize;
            }
         }
      }

      // The spawn point is the middle of that run, 30 pixels above the bottom edge. For example,
      // with columns 4 and 5 and a tile size of 24, it lands at x = 96 + 2 * 24 / 2 = 120. With no
      // such column, x comes out as -1.
      this.spawnPoint = new TilePoint(wallTileX + wallCount * World.tileSize / 2, World.height * World.tileSize - 30);
      GameMidlet.player.x = this.spawnPoint.x;
      GameMidlet.player.y = this.spawnPoint.y;
      ActorSprite playerPos;
      if ((playerPos = World.findSprite(GameMidlet.player.id)) != null) {
         playerPos.setPosition(GameMidlet.player.x, GameMidlet.player.y);
         playerPos.refresh();
      }

      Camera.getInstance().setMode(70 + this.houseType);
      // Tiles are cut from the sheet at the scaled tile size, so sheet pixels are already at
      // screen scale.
      World.tileSet = new TileSet(this.tileMap.image, World.tileSize * ScreenBase.scale, World.tileSize * ScreenBase.scale);

      for (int index = 0; index < players.size(); index++) {
         Player npc;
         (npc = (Player)players.elementAt(index)).startX = npc.x;
         npc.startY = npc.y;
         if (npc.id != GameMidlet.player.id) {
            World.addActor(npc);
         }
      }

      int firstX = 0;
      int firstY = 0;

      for (int index = 0; index < this.items.size(); index++) {
         Furniture item;
         // An item at (0, 0) counts as unplaced. It goes to the first cell still 39 in grid order,
         // its footprint is stamped and the server is told about the move. If no such cell is
         // found, it takes the spot chosen for the previous unplaced item in this loop, which
         // starts at (0, 0).
         if ((item = (Furniture)this.items.elementAt(index)).x == 0 && item.y == 0) {
            boolean placed = false;

            for (int cell = 0; cell < World.tiles.length; cell++) {
               if (World.cells[cell] == 39) {
                  item.x = cell % World.width * World.tileSize;
                  item.y = cell / World.width * World.tileSize;
                  firstX = item.x;
                  firstY = item.y;
                  placed = true;
                  stampFootprint(item);
                  GameService.getInstance().moveItem(item.itemId, 0, 0, item.x / World.tileSize, item.y / World.tileSize, item.direction);
                  break;
               }
            }

            if (!placed) {
               item.x = firstX;
               item.y = firstY;
               GameService.getInstance().moveItem(item.itemId, 0, 0, item.x / World.tileSize, item.y / World.tileSize, item.direction);
            }
         }

         if (isStackable(item)) {
            item.y++;
         }
      }

      // After the view is reset, every item is added to World.objects and stamped. Items placed in
      // the loop above are therefore stamped a second time, with the same values.
      GameScreen.getInstance().resetView();

      for (int index = 0; index < this.items.size(); index++) {
         Furniture item = (Furniture)this.items.elementAt(index);
         World.objects.addElement(item);
         stampFootprint(item);
      }

      World.sortObjects(World.objects);
      this.show();
      main.GameCanvas.hideLoading();
   }

   // A non-wall item standing just below a wall row is moved down by one pixel.
   private static boolean isStackable(Furniture furniture) {
      // Only a piece not in placement 2 below the top row qualifies. For example, with
      // floorTileLimit 10, a piece whose tile above is 15 and whose own tile is 3 is shifted.
      if (Catalog.findItem(furniture.itemId).placement != 2 && furniture.y / World.tileSize > 0) {
         int index = (furniture.y / World.tileSize - 1) * World.width + furniture.x / World.tileSize;
         if (World.tiles[index] >= floorTileLimit && World.tiles[furniture.y / World.tileSize * World.width + furniture.x / World.tileSize] < floorTileLimit) {
            return true;
         }
      }

      return false;
   }

   private TileMap loadTileMap() {
      DataInputStream stream;
      // The record holds a short version, a short floorTileLimit and then the image bytes to the
      // end of the stream. With no record, null is returned and tileMap stays unset. If reading
      // fails, the fields read so far are kept.
      if ((stream = Catalog.openRecord("avatarTileMap")) == null) {
         return null;
      } else {
         this.tileMap = new TileMap();

         try {
            this.tileMap.version = stream.readShort();
            floorTileLimit = stream.readShort();
            byte[] data = new byte[stream.available()];
            stream.read(data);
            this.tileMap.image = Storage.createImage(data);
            stream.close();
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         return this.tileMap;
      }
   }

   public final void saveTileMap(byte[] data, int floorLimit) {
      // The new limit and image take effect at once. The record is written in the same layout
      // loadTileMap reads, using the version that handleResponse stored from the server.
      floorTileLimit = (short)floorLimit;
      this.tileMap.image = Storage.createImage(data);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream stream = new DataOutputStream(bytes);

      try {
         stream.writeShort(this.tileMap.version);
         stream.writeShort(floorLimit);
         stream.write(data);
         Storage.save("avatarTileMap", bytes.toByteArray());
         stream.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      // Ends the same way as handleResponse when the tile map was valid: a visit waiting in
      // pendingVisitId is sent and then cleared, otherwise the loading screen is hidden.
      if (GameScreen.pendingVisitId != -1) {
         GameService.getInstance().visitHouse(GameScreen.pendingVisitId);
         GameScreen.pendingVisitId = -1;
      } else {
         main.GameCanvas.hideLoading();
      }
   }

   public final void showResult(short result, String message) {
      main.GameCanvas.hideLoading();
      // Result 0 asks for a yes or no confirmation. Any other result shows the message and ends
      // the tile session. Result 2 also puts the snapshot back into World.tiles. The player is
      // moved to spawn by position only, without being re-added to the world.
      if (result == 0) {
         Vector vector;
         (vector = new Vector()).addElement(new MenuItem("Có", new ConfirmYesAction(this)));
         vector.addElement(new MenuItem("Không", new ConfirmNoAction(this)));
         main.GameCanvas.showConfirm(message, vector);
      } else {
         main.GameCanvas.showMessage(message);
         if (result == 2) {
            World.tiles = this.savedTiles;
         }

         this.savedTiles = null;
         Hud.refresh();
         GameMidlet.player.x = this.spawnPoint.x;
         GameMidlet.player.y = this.spawnPoint.y;
         this.leftCommand = GameScreen.getInstance().sharedLeftCommand;
         Camera.getInstance().setMode(70 + this.houseType);
      }
   }

   public final void setTileDefs(FurnitureDef[] tileDefs) {
      this.tileDefs = tileDefs;
      // Runs after the tile definitions arrive from requestTileDefs. Because tileDefs is now set,
      // later requestTileDefs calls do nothing.
      this.enterPlacementMode();
      main.GameCanvas.hideLoading();
   }

   private void clearFootprint(Furniture furniture) {
      int count = 0;

      // The count includes the piece itself. The footprint cells are reset to 39 only when it is
      // alone on its tile, so a piece sharing the tile keeps them blocked.
      for (int index = 0; index < this.items.size(); index++) {
         Furniture item;
         if ((item = (Furniture)this.items.elementAt(index)).x / World.tileSize == furniture.x / World.tileSize && item.y / World.tileSize == furniture.y / World.tileSize) {
            count++;
         }
      }

      if (count == 1) {
         ShopItem shopItem = Catalog.findItem(furniture.itemId);

         for (int index = 0; index < shopItem.footprint.size(); index++) {
            TilePoint offset = (TilePoint)shopItem.footprint.elementAt(index);
            World.cells[(furniture.y / World.tileSize + offset.y) * World.width + (furniture.x / World.tileSize + offset.x)] = 39;
         }
      }
   }

   public final void removeItem(Furniture furniture) {
      Furniture removed = null;

      for (int index = 0; index < this.items.size(); index++) {
         Furniture candidate;
         // The argument's x and y are compared as tile coordinates, against each candidate's pixel
         // position divided by tile size, and the catalog item ids must also match.
         if ((candidate = (Furniture)this.items.elementAt(index)).x / World.tileSize == furniture.x
            && candidate.y / World.tileSize == furniture.y
            && candidate.itemId == furniture.itemId) {
            removed = candidate;
            break;
         }
      }

      // clearFootprint counts the item while it is still in items, so its cells clear when it stood
      // there alone.
      World.objects.removeElement(removed);
      this.clearFootprint(removed);
      this.items.removeElement(removed);
      Hud.refresh();
      main.GameCanvas.hideLoading();
   }

   public static void stampFootprint(Furniture furniture) {
      ShopItem shopItem = Catalog.findItem(furniture.itemId);
      // blockType 1 stamps 38, blockType 2 stamps 67, and anything else stamps 48. Any value other
      // than 39 makes the cell refuse floor items in canPlaceItem.
      int tile = 48;
      if (shopItem.blockType == 1) {
         tile = 38;
      } else if (shopItem.blockType == 2) {
         tile = 67;
      }

      for (int index = 0; index < shopItem.footprint.size(); index++) {
         TilePoint offset = (TilePoint)shopItem.footprint.elementAt(index);
         World.cells[(furniture.y / World.tileSize + offset.y) * World.width + (furniture.x / World.tileSize + offset.x)] = (byte)tile;
      }
   }

   public final void handleResponse(int type, int area, short tileMapVersion, Vector players) {
      // Type 0 enters an area. The tile map is read from storage only when none is in memory. If
      // it is missing, or its version differs from the server's, TILE_MAP is requested and the
      // pending-visit step is left for saveTileMap.
      if (type == 0) {
         GameMidlet.player.areaId = (byte)area;
         GameScreen.getInstance().show();
         boolean valid = true;
         if (this.tileMap == null) {
            this.loadTileMap();
            if (this.tileMap == null || tileMapVersion != this.tileMap.version) {
               if (this.tileMap == null) {
                  this.tileMap = new TileMap();
               }
               // The server's version is kept so saveTileMap stores it.
               this.tileMap.version = tileMapVersion;

               ServiceClient request;
               (request = GameService.getInstance()).beginMessage(Opcodes.TILE_MAP);
               request.send();
               valid = false;
            }
         }

         if (valid) {
            if (GameScreen.pendingVisitId != -1) {
               GameService.getInstance().visitHouse(GameScreen.pendingVisitId);
               GameScreen.pendingVisitId = -1;
            } else {
               main.GameCanvas.loadState = 1;
               main.GameCanvas.hideLoading();
            }
         } else {
            main.GameCanvas.loadState = 1;
         }
      } else {
         // Any other type carries players with their area ids. Friends with matching ids take the
         // new area id, and then the neighbor list is shown.
         for (int index = 0; index < players.size(); index++) {
            Player npc;
            Player match = FriendListScreen.findFriend((npc = (Player)players.elementAt(index)).id);
            if (npc != null && match != null) {
               match.areaId = npc.areaId;
            }
         }

         main.GameCanvas.hideLoading();
         this.showNeighbors();
      }
   }

   public final void keyPressed(int keyCode) {
      // The dispatcher sees the key before the base class does.
      KeyDispatcher.getInstance().dispatch(keyCode, this);
      super.keyPressed(keyCode);
   }

   public final void sendMessage(String message) {
      // Messages that are empty after trimming are not sent.
      if (!message.trim().equals("")) {
         Messenger.getInstance().sendChat(message);
      }
   }

   public final void showNeighbors() {
      // Runs in three stages. Without a friend list one is requested and mode 2 is set. With a
      // refresh pending, friends are requested again. Otherwise the friends whose areaId equals
      // houseType are listed. The first two stages show the loading screen and leave the listing
      // for later.
      if (FriendListScreen.friends == null) {
         main.GameCanvas.showLoading();
         FriendService.getInstance().requestFriendList();
         FriendListScreen.mode = 2;
      } else if (FriendListScreen.refreshPending) {
         FriendListScreen.refreshPending = false;
         main.GameCanvas.showLoading();
         GameService.getInstance().requestFriends(1);
      } else {
         Vector vector = new Vector();

         for (int index = 0; index < FriendListScreen.friends.size(); index++) {
            Player neighbor;
            if ((neighbor = (Player)FriendListScreen.friends.elementAt(index)).areaId == this.houseType) {
               vector.addElement(neighbor);
            }
         }

         if (vector.size() == 0) {
            // With no friend in the area, an open friend list is closed before the message
            // appears.
            if (main.GameCanvas.currentScreen == FriendListScreen.getInstance()) {
               FriendListScreen.getInstance().closeAction.perform();
            }

            main.GameCanvas.showMessage("Không có bạn trong khu này.");
         } else {
            FriendListScreen.getInstance().show();
            FriendListScreen.visibleFriends = vector;
            FriendListScreen.getInstance().refreshList();
            FriendListScreen.getInstance().leftCommand = new MenuItem("Chọn", new FriendChoiceAction(this));
         }
      }
   }

   public final void setMode(int mode) {
      // The mode is kept in houseType, which showNeighbors compares with friends' area ids. The
      // player's areaId is treated as known only when it is not -1.
      this.houseType = (byte)mode;
      if (GameMidlet.player.areaId != mode && GameMidlet.player.areaId != -1) {
         this.showNeighbors();
      } else {
         Vector vector;
         (vector = new Vector()).addElement(new MenuItem("Về nhà", new GoHomeAction(this)));
         vector.addElement(new MenuItem("Vào nhà bạn bè", new VisitFriendAction(this)));
         main.GameCanvas.menu.show(vector, 2);
      }
   }

   public static void sendExitRequest() {
      Messenger.getInstance().send(Opcodes.LEAVE_HOUSE, 0);
      // Clears the world's focus once the leave message is sent.
      World.focusId = -1;
   }

   /**
    * These static accessors take the scene as an argument and read or write its private fields, or
    * call its private methods, for code outside the class.
    */
   static void setSelected(HouseScene house, int index) {
      house.selectedIndex = index;
   }

   static void setEditMode(HouseScene house, int mode) {
      house.editMode = mode;
   }

   static void setLastX(HouseScene house, int x) {
      house.lastX = x;
   }

   static void setLastY(HouseScene house, int y) {
      house.lastY = y;
   }

   static void triggerPlayerReset(HouseScene house) {
      house.resetPlayerPosition();
   }

   static void setPlacementActive(HouseScene house, boolean active) {
      house.placementActive = active;
   }

   static void triggerExitPlacement(HouseScene house) {
      house.exitPlacementMode();
   }

   static void showGroupMenu(HouseScene house) {
      Vector vector = new Vector();

      for (int index = 0; index < Catalog.items.size(); index++) {
         ShopItem shopItem;
         int colon;
         // Groups are the part of a name before the first colon, for items whose placement is not
         // 0. For example, "Chair:Red" and "Chair:Blue" give one "Chair" entry. Names without a
         // colon are left out.
         if ((shopItem = (ShopItem)Catalog.items.elementAt(index)).placement != 0 && (colon = shopItem.name.indexOf(":")) != -1) {
            boolean exists = false;
            String group = shopItem.name.substring(0, colon);

            for (int existing = 0; existing < vector.size(); existing++) {
               if (((MenuItem)vector.elementAt(existing)).label.equals(group)) {
                  exists = true;
               }
            }

            if (!exists || vector.size() == 0) {
               vector.addElement(new MenuItem(group, new CategoryAction(house, group)));
            }
         }
      }

      main.GameCanvas.menu.show(vector, 2);
   }

   static FurnitureDef[] getTileDefs(HouseScene house) {
      return house.tileDefs;
   }

   static void triggerEnterPlacement(HouseScene house) {
      house.enterPlacementMode();
   }

   static void beginEditing(HouseScene house) {
      // Starts furniture editing, with select on the left, done on the right and no center
      // command. Unlike syncCursorToPlayer it leaves KeyState untouched, and it sets
      // placementActive itself.
      house.leftCommand = new MenuItem("Chọn", new EditSelectAction(house));
      house.rightCommand = new MenuItem("Xong", new EditDoneAction(house));
      house.centerCommand = null;
      house.placementActive = true;
      house.tileX = GameMidlet.player.x / World.tileSize;
      house.tileY = GameMidlet.player.y / World.tileSize;
      World.removeActor(GameMidlet.player);
   }

   static void setItemIndex(HouseScene house, int index) {
      house.itemIndex = index;
   }

   static void triggerClearFootprint(HouseScene house, Furniture furniture) {
      house.clearFootprint(furniture);
   }

   static int getTileX(HouseScene house) {
      return house.tileX;
   }

   static int getTileY(HouseScene house) {
      return house.tileY;
   }

   static void setDragOffset(HouseScene house, TilePoint offset) {
      house.dragOffset = offset;
   }

   /**
    * Returns canPlaceItem's result unchanged, so true means the spot was refused and a message was
    * shown.
    */
   static boolean tryPlaceItem(HouseScene house, ShopItem shopItem) {
      return house.canPlaceItem(shopItem);
   }

   static TilePoint getDragOffset(HouseScene house) {
      return house.dragOffset;
   }

   static void setPendingMove(HouseScene house, boolean pending) {
      house.pendingMove = pending;
   }

   /**
    * The house argument is not used, and the check depends only on the piece.
    */
   static boolean isStackableAt(HouseScene house, Furniture furniture) {
      return isStackable(furniture);
   }

   static int getLastX(HouseScene house) {
      return house.lastX;
   }

   static void setTileX(HouseScene house, int x) {
      house.tileX = x;
   }

   static int getLastY(HouseScene house) {
      return house.lastY;
   }

   static void setTileY(HouseScene house, int y) {
      house.tileY = y;
   }

   static int getSelected(HouseScene house) {
      return house.selectedIndex;
   }

   static short getFloorTileLimit() {
      return floorTileLimit;
   }

   static void showSearchResults(HouseScene house, String query) {
      // Placement mode ends before the results are shown. An item matches when its name contains
      // the query and its placement is not 0. When the name has no colon, indexOf gives -1, so the
      // shown name is the whole name.
      house.exitPlacementMode();
      Vector vector = new Vector();
      int maxWidth = 0;
      int rowHeight = 30;

      for (int index = 0; index < Catalog.items.size(); index++) {
         ShopItem shopItem;
         int matchIndex = (shopItem = (ShopItem)Catalog.items.elementAt(index)).name.indexOf(query);
         if (shopItem.placement != 0 && matchIndex != -1) {
            String itemName = shopItem.name.substring(shopItem.name.indexOf(":") + 1);
            String priceText = main.GameCanvas.formatPrice(shopItem.primaryPrice, shopItem.secondaryPrice, true);
            ImageInfo thumb;
            // Width grows to fit the widest thumbnail plus 40 and to each text width plus 2. For
            // example, a 50-pixel thumbnail at scale 1 gives 90, and a 100-pixel name then raises
            // it to 102. Any match sets rows to 70 scaled pixels.
            if ((thumb = Catalog.images[shopItem.imageId]).width * ScreenBase.scale > maxWidth) {
               maxWidth = thumb.width * ScreenBase.scale + 40;
            }

            rowHeight = 70 * ScreenBase.scale;
            if (main.GameCanvas.font.getWidth(itemName) > maxWidth) {
               maxWidth = main.GameCanvas.font.getWidth(itemName) + 2;
            }

            if (main.GameCanvas.textFont.getWidth(priceText) > maxWidth) {
               maxWidth = main.GameCanvas.textFont.getWidth(priceText) + 2;
            }

            vector.addElement(new ShopMenuItem(house, "", new ShopItemAction(house, index, query), shopItem, rowHeight, priceText, itemName));
         }
      }

      // The list and its custom painter appear only when something matched.
      if (vector.size() > 0) {
         main.GameCanvas.menu.showAt(vector, main.GameCanvas.popupX, main.GameCanvas.screenHeight - rowHeight - 10, maxWidth, rowHeight);
         PopupMenu.painter = new ShopListPainter(house);
      }
   }

   static void refreshCursor(HouseScene house) {
      house.syncCursorToPlayer();
   }

   static void confirmItemPlacement(HouseScene house, int index, String message) {
      ShopItem shopItem = (ShopItem)Catalog.items.elementAt(index);
      // The purchase dialog opens only when canPlaceItem accepts the cursor spot. It offers the
      // two prices as separate payment choices, plus a cancel.
      if (!house.canPlaceItem(shopItem)) {
         main.GameCanvas.showPurchase(
            shopItem.primaryPrice,
            shopItem.secondaryPrice,
            new PayFirstAction(house, shopItem, message),
            new PaySecondAction(house, shopItem, message),
            new CancelPurchaseAction(house)
         );
      }
   }

   public static void clearStatics() {
      // Resets the singleton and the tile limit, so the next getInstance builds a fresh scene.
      instance = null;
      floorTileLimit = 0;
   }

   static {
      // The class is registered when it is first loaded, and its statics start from initStatics.
      Static.regClass(12);
      initStatics();
   }

   public static void initStatics() {
      floorTileLimit = 0;
   }
}
