/*
 * Runs the house screen and its editor. loadRoom builds the grid from server data: it sets each
 * cell's flag in Room.tileFlags from whether the tile index is below wallLimit, finds the entry
 * cells on the bottom row, places furniture that has no position and adds the avatars. Menu
 * listeners change modes through the package-private static accessors at the end, which read and
 * write the cursor, selection and mode fields. handleInput moves a cell cursor and drags the piece
 * at movingIndex, and paintGrid outlines the cells the current selection may use. The tile image
 * and wallLimit are kept through ImageCodec under "avatarTileMap" and fetched again when the
 * server's map id differs.
 */
package app.house;

import app.house.main.GameMidlet;
import app.house.main.Hud;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The single shared editor lives in instance and is created on the first getInstance call.
 * clearStatics drops it and resets wallLimit.
 */
public final class HouseEditor extends Screen implements RoomHandler {
    private int editMode;           // tile editing mode (-1 = none)
    private int movingIndex;        // index of the furniture being moved (-1 = none)
    private int selectedItem;       // selected shop item or tile (-1 = none)
    private boolean movingMode;     // currently in move mode
    /**
     * Set from ownerId in loadRoom and compared with the local player's id, so only the owner gets
     * the edit and password entries in showOwnerMenu.
     */
    private int roomId;
    /**
     * True from beginEdit (or setEditing) until exitEditMode. While it is false, handleInput
     * ignores the cursor keys and paintGrid draws no cursor.
     */
    private boolean editing;
    /**
     * Offset added to 68 for the background and to 70 for the camera mode, and compared with each
     * friend's room in refreshRoomList. It is -1 until a room is loaded.
     */
    private byte roomType;
    /**
     * The cursor is kept in whole cells, each 24 units wide. Pixel positions come from multiplying
     * by 24 and then by Panel.scale.
     */
    private int cursorX;
    private int cursorY;
    private int lastX;    // column of the last painted tile
    private int lastY;    // row of the last painted tile
    private MenuItem placeButton;
    private MenuItem doneButton;
    private FurnitureDef[] furnitureDefs;
    /**
     * Copy of Room.tiles taken the first time edit mode opens. onConfirm with result 2 puts it
     * back, and any non-zero result drops it.
     */
    short[] savedTiles;
    /**
     * The same Vector object that was passed to loadRoom. Its pieces are also added to
     * Room.furnitures, so additions and removals must touch both lists.
     */
    private Vector furnitures;
    private TileMap tileMap;
    private Image handImage;
    /**
     * Tile indices at or above this value count as wall and those below count as floor. With the
     * reset value 0, every non-negative tile compares as wall until a tile map is read.
     */
    private static short wallLimit;
    /**
     * Entry 0 outlines candidate cells and entry 1 outlines the cursor cell.
     */
    private int[] highlightColors = {0x19C407, 0xE0FA01};
    MenuItem menuButton;
    /**
     * Counts 0 to 5 and wraps, advancing once per paint while editing.
     */
    private int animFrame = 0;
    /**
     * Set in loadRoom from the entry cells. The player returns here on exit and after onConfirm.
     */
    private TilePoint spawnPoint;
    /**
     * Only stored and returned through the static accessors; nothing in this class reads it.
     */
    private TilePoint selectedOffset;
    public static HouseEditor instance;

    public static HouseEditor getInstance() {
        if (instance == null) {
            instance = new HouseEditor();
        }
        return instance;
    }

    /**
     * Every selection index starts at -1, meaning nothing is selected. The hand image is loaded
     * between Assets.preload and Assets.release.
     */
    public HouseEditor() {
        movingMode = false;
        editMode = -1;
        movingIndex = -1;
        selectedItem = -1;
        lastX = -1;
        lastY = -1;
        roomType = -1;
        placeButton = new MenuItem("Đặt", new PlaceMenuListener(this));
        doneButton = new MenuItem("Xong", new DoneListener(this));
        menuButton = new MenuItem("Menu", new MenuListener(this));
        leftCommand = menuButton;
        centerCommand = RoomScreen.getInstance().defaultCommand;
        Assets.preload("/effect.av");
        handImage = Assets.loadImage("hand");
        Assets.release();
    }

    private void moveToSpawn() {
        Room.spawn(GameMidlet.localPlayer);
        GameMidlet.localPlayer.x = spawnPoint.x;
        GameMidlet.localPlayer.y = spawnPoint.y;
        GameMidlet.localPlayer.moveState = 0;
        // The camera takes scaled pixels while the player takes unscaled ones. At scale 2, a spawn
        // x of 120 becomes a camera x of 240.
        Camera.instance().setPosition(spawnPoint.x * Panel.scale, spawnPoint.y * Panel.scale);
    }

    protected final void showOwnerMenu() {
        Vector items = new Vector();
        if (this.roomId == GameMidlet.localPlayer.id) {
            items.addElement(new MenuItem("Chỉnh sửa nhà", new EditHouseListener(this)));
            // Counts players whose state is 0, local player included. The swap entry appears only
            // when at least one other such player is present.
            int count = 0;

            for (int i = 0; i < Room.players.size(); ++i) {
                Entity player;
                if ((player = (Entity) Room.players.elementAt(i)).state == 0) {
                    ++count;
                }
            }

            if (count > 1) {
                items.addElement(new MenuItem("Đổi", new MoveOwnerListener(this)));
            }

            items.addElement(new MenuItem("Đặt mật khẩu", new PasswordListener(this)));
        }

        items.addElement(new MenuItem("Thoát", new ExitListener(this)));
        Hud.menu.show(items, 0);
    }

    protected final void showShopMenu() {
        // The move-or-sell entry is offered only when the house has at least one piece.
        Vector items;
        (items = new Vector()).addElement(new MenuItem("Mua đồ", new BuyListener(this)));
        items.addElement(new MenuItem("lát gạch, sơn tường", new TileListener(this)));
        if (this.furnitures.size() > 0) {
            items.addElement(new MenuItem("Chuyển, bán đồ", new SellListener(this)));
        }

        Hud.menu.show(items, 2);
    }

    private void syncCursorToPlayer() {
        Popup.close();
        // Integer division turns pixels into a cell, so x 100 becomes column 4.
        this.cursorX = GameMidlet.localPlayer.x / 24;
        this.cursorY = GameMidlet.localPlayer.y / 24;
        Room.centerOn(GameMidlet.localPlayer);
    }

    protected final void showItemMenu() {
        int found = -1;

        int i;
        // Takes the first piece whose anchor cell matches the cursor. Pieces stacked in the same
        // cell after it cannot be reached here.
        for (i = 0; i < this.furnitures.size(); ++i) {
            Entity entity;
            if ((entity = (Entity) this.furnitures.elementAt(i)).x / 24 == this.cursorX && entity.y / 24 == this.cursorY) {
                found = i;
                break;
            }
        }

        if (found == -1) {
            Hud.showMessage("Không có vật phẩm ở đây");
        } else {
            Furniture furniture = (Furniture) this.furnitures.elementAt(found);
            Vector items;
            (items = new Vector()).addElement(new MenuItem("Di chuyển", new MoveItemListener(this, found, furniture)));
            items.addElement(new MenuItem("Xoay", new RotateListener(this, furniture)));
            items.addElement(new MenuItem("Bán", new SellItemListener(this, furniture)));
            Hud.menu.show(items, 2);
            // Centres the menu above the cursor cell. With cursorX 3, offsetX 0 and a menu width
            // of 60, x is 72 - 0 - 30 + 12 = 54.
            Hud.menu.setPosition(this.cursorX * 24 - Camera.instance().offsetX - Hud.menu.width / 2 + 12, this.cursorY * 24 - Camera.instance().offsetY - Hud.menu.height - 12);
        }
    }

    protected final void showVisitorMenu() {
        Vector items = new Vector();

        for (int i = 0; i < Room.players.size(); ++i) {
            Visitor visitor;
            // Every entry in Room.players is cast to Visitor. Only players with state 0 other than
            // the local player are listed.
            if ((visitor = (Visitor) Room.players.elementAt(i)).state == 0 && visitor.id != GameMidlet.localPlayer.id) {
                items.addElement(new MenuItem(visitor.name, new VisitorListener(this, visitor)));
            }
        }

        Hud.menu.show(items, 0);
    }

    public static void refreshRoom() {
        RoomScreen.getInstance().listPanel.screen.clear();
    }

    protected final void sendRoomRequest() {
        // Sends opcode -43 only while furnitureDefs is unset. Once setFurnitureDefs has stored
        // them, later calls do nothing.
        if (this.furnitureDefs == null) {
            Popup.close();
            Connection request;
            (request = Server.instance()).writeOpcode((byte) -43);
            request.send();
            Hud.showWaiting();
        }
    }

    private void enterEditMode() {
        syncCursorToPlayer();
        // The snapshot is taken only when none exists, so rebuilding the menu keeps the first copy
        // until onConfirm clears it.
        if (this.savedTiles == null) {
            this.savedTiles = new short[Room.tiles.length];

            for (int i = 0; i < Room.tiles.length; ++i) {
                this.savedTiles[i] = Room.tiles[i];
            }
        }

        this.movingMode = false;
        this.centerCommand = this.placeButton;
        this.rightCommand = this.doneButton;
        this.leftCommand = new MenuItem("Chọn", new SelectListener(this));
        Vector cells = new Vector();

        // Builds one cell per definition that has a coin price or a gold price. Each cell keeps
        // its definition index, and definitions with both prices at -1 are skipped.
        for (int i = 0; i < this.furnitureDefs.length; ++i) {
            int index = i;
            if (this.furnitureDefs[i].coinPrice != -1 || this.furnitureDefs[i].goldPrice != -1) {
                cells.addElement(new ItemCell(this, this.furnitureDefs[i].name + "(" + Hud.formatCost(this.furnitureDefs[i].coinPrice, this.furnitureDefs[i].goldPrice, true) + ")", new ItemSelectListener(this, index), index));
            }
        }

        if (cells.size() > 0) {
            Hud.menu.showAt(cells, Hud.menuX, Hud.screenHeight - 27 * Panel.scale - 10, 27 * Panel.scale, 27 * Panel.scale);
        }

    }

    private void exitEditMode() {
        this.movingIndex = -1;
        this.selectedItem = -1;
        this.editing = false;
        this.movingMode = false;
        this.centerCommand = RoomScreen.getInstance().defaultCommand;
        this.leftCommand = this.menuButton;
        this.rightCommand = null;
        // If the local player is no longer in the room list, they are spawned again at the entry
        // point.
        if (Room.findPlayer(GameMidlet.localPlayer.id) == null) {
            this.moveToSpawn();
        }

    }

    // returns true (after showing the reason) when the item may not be placed at the cursor
    private boolean cannotPlace(ShopItem item) {
        // Items of any kind except 2 need flag 39 at the anchor cell and at every footprint offset
        // from it. Loading gives flag 39 to floor tiles, and removeFootprint sets it again.
        if (item.kind != 2) {
            if (Room.tileFlags[this.cursorY * Room.width + this.cursorX] != 39) {
                Hud.showMessage("Bạn không được đặt ở đây.");
                return true;
            } else {
                for (int i = 0; i < item.footprint.size(); ++i) {
                    TilePoint offset = (TilePoint) item.footprint.elementAt(i);
                    if (Room.tileFlags[(this.cursorY + offset.y) * Room.width + (this.cursorX + offset.x)] != 39) {
                        Hud.showMessage("Bạn không được đặt ở đây.");
                        return true;
                    }
                }

                return false;
            }
        } else {
            String error = "";

            // A kind-2 item is refused when a piece of the same type already sits in the cursor
            // cell. The piece being moved (movingIndex) is skipped, so it can be dropped back
            // where it was.
            for (int i = 0; i < this.furnitures.size(); ++i) {
                Furniture furniture = (Furniture) this.furnitures.elementAt(i);
                if (i != this.movingIndex && furniture.typeId == item.id && this.cursorX == furniture.x / 24 && this.cursorY == furniture.y / 24) {
                    error = "Đã có vật phẩm";
                    break;
                }
            }

            if (!error.equals("")) {
                Hud.showMessage(error);
                return true;
            } else {
                if (item.kind == 2) {
                    // With width 10 and the cursor at (4, 3), the cell above is 2*10+4 = 24. It
                    // must be wall while the cursor's own cell is floor, and row 0 is refused
                    // before the index is used.
                    int above = (this.cursorY - 1) * Room.width + this.cursorX;
                    if (this.cursorY == 0 || Room.tiles[above] < wallLimit || Room.tiles[this.cursorY * Room.width + this.cursorX] >= wallLimit) {
                        Hud.showMessage("Phải đặt sát tường.");
                        return true;
                    }
                }

                return false;
            }
        }
    }

    public final void addFurniture(Furniture furniture) {
        // The one-unit shift leaves y/24 unchanged, so 72 becomes 73 and stays in row 3. The
        // cell-based lookups still find the piece.
        if (needsLift(furniture)) {
            ++furniture.y;
        }

        this.furnitures.addElement(furniture);
        Room.furnitures.addElement(furniture);
        applyFootprint(furniture);
        // The room list is sorted again after each addition so drawing order follows the new
        // positions.
        Room.sortFurniture(Room.furnitures);
    }

    protected final void confirmPlacement() {
        if (this.selectedItem != -1) {
            int index;
            // The tile already at the cursor is looked up as an index into furnitureDefs, and it
            // must have a coin or gold price before it can be painted over.
            if (this.furnitureDefs[Room.tiles[index = this.cursorY * Room.width + this.cursorX]].goldPrice != -1 || this.furnitureDefs[Room.tiles[index]].coinPrice != -1) {
                // Painting is allowed only when the new tile and the old one are on the same side
                // of wallLimit. With wallLimit 10, tile 4 may replace 3, but 12 may not replace 3
                // and 4 may not replace 12.
                if (this.selectedItem >= wallLimit || Room.tiles[index] < wallLimit) {
                    if (this.selectedItem >= wallLimit && Room.tiles[index] < wallLimit) {
                        Hud.showMessage("Bạn không được đặt ở đây.");
                        return;
                    }

                    // The painted cell is recorded so the listeners can read it through getLastX
                    // and getLastY.
                    this.lastX = this.cursorX;
                    this.lastY = this.cursorY;
                    Room.tiles[this.cursorY * Room.width + this.cursorX] = (short) this.selectedItem;
                    return;
                }

                Hud.showMessage("Bạn không được đặt ở đây.");
                return;
            }

            Hud.showMessage("Bạn không được đặt ở đây.");
        }
    }

    public final void handleInput() {
        super.handleInput();
        // Outside edit mode the room view is cleared and the player is stopped each frame.
        if (!this.editing) {
            Hud.roomView.clear();
            GameMidlet.localPlayer.stopMoving();
        } else {
            boolean moved = false;
            // Key codes 2, 4, 6 and 8 move the cursor up, left, right and down one cell. Each is
            // clamped to the room afterwards, and left and right also turn the player to face that
            // way.
            if (Hud.isKeyPressed(2)) {
                // The blocked check comes before the bounds clamp; a neighbour cell past the
                // edge counts as blocked.
                if (!isBlockedTile(this.cursorX, this.cursorY - 1)) {
                    --this.cursorY;
                }

                if (this.cursorY < 0) {
                    this.cursorY = 0;
                }

                moved = true;
            } else if (Hud.isKeyPressed(4)) {
                if (!isBlockedTile(this.cursorX - 1, this.cursorY)) {
                    --this.cursorX;
                }

                if (this.cursorX < 0) {
                    this.cursorX = 0;
                }

                moved = true;
                GameMidlet.localPlayer.facing = Visitor.FACING_LEFT;
            } else if (Hud.isKeyPressed(6)) {
                if (!isBlockedTile(this.cursorX + 1, this.cursorY)) {
                    ++this.cursorX;
                }

                if (this.cursorX >= Room.width) {
                    this.cursorX = Room.width - 1;
                }

                moved = true;
                GameMidlet.localPlayer.facing = 0;
            } else if (Hud.isKeyPressed(8)) {
                if (!isBlockedTile(this.cursorX, this.cursorY + 1)) {
                    ++this.cursorY;
                }

                if (this.cursorY >= Room.height) {
                    this.cursorY = Room.height - 1;
                }

                moved = true;
            }

            if (Hud.pointerPressed) {
                // A tap is turned into a cell through the camera offset and the scaled tile size.
                int column = (Camera.instance().offsetX + Hud.pointerX) / (Room.tileSize * Panel.scale);
                int row = (Camera.instance().offsetY + Hud.pointerY) / (Room.tileSize * Panel.scale);
                // tapping the cell under the cursor triggers the main command
                if (column == this.cursorX && row == this.cursorY && this.centerCommand != null) {
                    this.centerCommand.action.perform();
                }

                this.cursorX = column;
                this.cursorY = row;
                moved = true;
                // Clearing the flag makes each tap count once.
                Hud.pointerPressed = false;
            }

            if (moved) {
                // The player stands at the cell's centre, which is +12. A piece being dragged is
                // anchored at the cell's top-left corner.
                GameMidlet.localPlayer.x = this.cursorX * 24 + 12;
                GameMidlet.localPlayer.y = this.cursorY * 24 + 12;
                if (this.movingIndex != -1 && this.furnitures.size() > 0) {
                    Entity moving;
                    (moving = (Entity) this.furnitures.elementAt(this.movingIndex)).x = this.cursorX * 24;
                    moving.y = this.cursorY * 24;
                    // Dragging changes y, so the draw order is sorted again.
                    Room.sortFurniture(Room.furnitures);
                }
            }

        }
    }

    private static boolean isBlockedTile(int column, int row) {
        // A cell is blocked when it lies outside the room or its tile is -1 or tileSet.count - 2.
        if (column >= 0 && row >= 0 && column < Room.width && row < Room.height && Room.tiles[row * Room.width + column] != Room.tileSet.count - 2 && Room.tiles[row * Room.width + column] != -1) {
            return false;
        } else {
            return true;
        }
    }

    public final void refreshState() {
        RoomScreen.getInstance().refresh();
        // When the screen is idle and RoomScreen has a right command, this one takes
        // Room.defaultCommand in place of a null.
        if (!this.editing && !this.movingMode && this.rightCommand == null && ((Panel) RoomScreen.getInstance()).rightCommand != null) {
            this.rightCommand = Room.defaultCommand;
        }

    }

    public final void paint(Graphics g) {
        // The grid and room layers are drawn before the Screen's own painting, so the commands and
        // menus appear on top.
        this.paintGrid(g);
        super.paint(g);
    }

    public final void paintGrid(Graphics g) {
        // Layers go in this order: back view, cell outlines, front view, held item, hand, label,
        // overlay, then the room.
        Hud.roomView.paintBack(g);
        int i;
        if (this.editing && !Hud.menu.open) {
            // This branch is tile painting, with no move in progress. editMode 0 outlines priced
            // wall tiles that are in range of furnitureDefs, and editMode 1 outlines floor tiles.
            if (!this.movingMode && this.movingIndex == -1) {
                if (this.selectedItem != -1) {
                    for (i = 0; i < Room.tileFlags.length; ++i) {
                        if (this.editMode == 0 && Room.tiles[i] >= wallLimit && Room.tiles[i] < this.furnitureDefs.length && (this.furnitureDefs[Room.tiles[i]].goldPrice != -1 || this.furnitureDefs[Room.tiles[i]].coinPrice != -1) || this.editMode == 1 && Room.tiles[i] < wallLimit) {
                            // Candidate outlines are 20 units wide and start 2 units inside the
                            // cell, so they sit inside the 24-unit cursor outline.
                            this.drawHighlight(g, 2 + i % Room.width * 24, 2 + i / Room.width * 24, 0, 20);
                        }
                    }

                    Room.tileSet.draw(this.selectedItem, this.cursorX * 24 * Panel.scale, this.cursorY * 24 * Panel.scale, 0, 0, g);
                }
            } else if (this.selectedItem != -1) {
                ShopItem item;
                if ((item = (ShopItem) Catalog.shopItems.elementAt(this.selectedItem)).kind == 2) {
                    for (i = 0; i < Room.tiles.length; ++i) {
                        // Wall-mounted items (kind 2) get outlines on floor cells directly below a
                        // wall cell. Starting at i >= width skips the top row, which has no cell
                        // above it.
                        if (i >= Room.width && Room.tiles[i] < wallLimit && Room.tiles[i - Room.width] >= wallLimit) {
                            this.drawHighlight(g, 2 + i % Room.width * 24, 2 + i / Room.width * 24, 0, 20);
                        }
                    }
                } else {
                    for (i = 0; i < Room.tileFlags.length; ++i) {
                        // Other items get outlines on every flag-39 cell except the cursor's,
                        // which has its own outline.
                        if (Room.tileFlags[i] == 39 && (i % Room.width != this.cursorX || i / Room.width != this.cursorY)) {
                            this.drawHighlight(g, 2 + i % Room.width * 24, 2 + i / Room.width * 24, 0, 20);
                        }
                    }
                }
            }

            this.drawHighlight(g, this.cursorX * 24, this.cursorY * 24, 1, 24);
        }

        Hud.roomView.paintFront(g);
        if (this.editing) {
            if (this.movingMode && this.selectedItem != -1) {
                ShopItem item = (ShopItem) Catalog.shopItems.elementAt(this.selectedItem);
                // The held item is drawn at the cursor cell, shifted by its drawX and drawY.
                Catalog.drawItem(g, item.imageId, (this.cursorX * 24 + item.drawX) * Panel.scale, (this.cursorY * 24 + item.drawY) * Panel.scale, 0);
            }

            if (!Hud.menu.open) {
                // The bottom centre of the hand sits on the cell's centre x. animFrame lowers it by
                // 0 to 5 pixels.
                g.drawImage(this.handImage, (this.cursorX * 24 + 12) * Panel.scale, (this.cursorY * 24 + this.animFrame) * Panel.scale, Graphics.BOTTOM | Graphics.HCENTER);
            }

            if (this.editMode != -1) {
                // Shows the selected definition's name and price 40 units above the cursor cell.
                // It indexes furnitureDefs with selectedItem whenever editMode is not -1.
                Hud.font.drawString(g, this.furnitureDefs[this.selectedItem].name + "(" + Hud.formatCost(this.furnitureDefs[this.selectedItem].coinPrice, this.furnitureDefs[this.selectedItem].goldPrice, true) + ")", (this.cursorX * 24 + 12) * Panel.scale, (this.cursorY * 24 - 40) * Panel.scale, 2);
            }

            ++this.animFrame;
            if (this.animFrame > 5) {
                this.animFrame = 0;
            }
        }

        Hud.paintOverlay(g);
        Room.paint(g);
    }

    private void drawHighlight(Graphics g, int x, int y, int colorIndex, int size) {
        g.setColor(this.highlightColors[colorIndex]);
        // Scaling is applied here. For example, size 20 at scale 2 gives a 38-pixel outline.
        g.drawRect(x * Panel.scale, y * Panel.scale, (size - 1) * Panel.scale, (size - 1) * Panel.scale);
    }

    public final void loadRoom(byte type, int ownerId, short[] tiles, byte width, Vector items, Vector avatars) {
        this.roomType = type;
        this.roomId = ownerId;
        this.furnitures = items;
        Room.width = width;
        // The height is derived from the tile count, so tiles.length must be a multiple of width.
        // The entry check below also reads the row at height - 2.
        Room.height = (short) (tiles.length / width);
        Room.tiles = tiles;
        // Needs this.tileMap and its image already loaded, as onServerReply arranges before a room
        // is entered.
        Hud.roomView.setBackground(68 + this.roomType);
        Room.selectedIndex = -1;
        int entryX = -1;
        int entryTiles = 0;

        int i;
        Avatar avatar;
        // The scan runs column by column. Each cell's flag is 39 below wallLimit and 48 otherwise.
        for (i = 0; i < width; ++i) {
            for (int row = 0; row < Room.height; ++row) {
                if (Room.tiles[row * width + i] < wallLimit) {
                    Room.tileFlags[row * width + i] = 39;
                } else {
                    Room.tileFlags[row * width + i] = 48;
                }
            }

            // A bottom-row tile equal to the last tile row of the image (image height divided by
            // 24*scale, minus 1) marks an entry cell. It takes the tile from the row above and
            // gets flag 21.
            if (Room.tiles[(Room.height - 1) * width + i] == this.tileMap.image.getHeight() / (24 * Panel.scale) - 1) {
                Room.tiles[(Room.height - 1) * width + i] = Room.tiles[(Room.height - 2) * width + i];
                Room.tileFlags[(Room.height - 1) * width + i] = 21;
                ++entryTiles;
                if (entryX == -1) {
                    entryX = i * 24;
                }
            }
        }

        // The spawn point is centred on the run of entry cells. Entries in columns 4 and 5 give 96
        // + 2*24/2 = 120, and y sits 30 units above the room's bottom edge.
        this.spawnPoint = new TilePoint(entryX + entryTiles * 24 / 2, Room.height * 24 - 30);
        GameMidlet.localPlayer.x = this.spawnPoint.x;
        GameMidlet.localPlayer.y = this.spawnPoint.y;
        Companion companion;
        if ((companion = Room.findCompanion(GameMidlet.localPlayer.id)) != null) {
            companion.moveTo(GameMidlet.localPlayer.x, GameMidlet.localPlayer.y);
            companion.animate();
        }

        Camera.instance().setMode(70 + this.roomType);
        Room.tileSet = new TileSet(this.tileMap.image, 24 * Panel.scale, 24 * Panel.scale);

        for (i = 0; i < avatars.size(); ++i) {
            (avatar = (Avatar) avatars.elementAt(i)).prevX = avatar.x;
            avatar.prevY = avatar.y;
            if (avatar.id != GameMidlet.localPlayer.id) {
                Room.spawn(avatar);
            }
        }

        int lastFreeX = 0;
        int lastFreeY = 0;

        for (i = 0; i < this.furnitures.size(); ++i) {
            Furniture furniture;
            // furniture without a position goes to the first free floor tile
            if ((furniture = (Furniture) this.furnitures.elementAt(i)).x == 0 && furniture.y == 0) {
                boolean placed = false;

                for (int tile = 0; tile < Room.tiles.length; ++tile) {
                    if (Room.tileFlags[tile] == 39) {
                        placed = true;
                        furniture.x = tile % Room.width * 24;
                        furniture.y = tile / Room.width * 24;
                        lastFreeX = furniture.x;
                        lastFreeY = furniture.y;
                        applyFootprint(furniture);
                        Server.instance().sendPlaceFurniture(furniture.typeId, 0, 0, furniture.x / 24, furniture.y / 24, furniture.rotation);
                        break;
                    }
                }

                // When no flag-39 cell is left, the piece reuses the last position found, or (0,
                // 0) if none was found.
                if (!placed) {
                    furniture.x = lastFreeX;
                    furniture.y = lastFreeY;
                    Server.instance().sendPlaceFurniture(furniture.typeId, 0, 0, furniture.x / 24, furniture.y / 24, furniture.rotation);
                }
            }

            if (needsLift(furniture)) {
                ++furniture.y;
            }
        }

        RoomScreen.getInstance().reload();

        // Every piece goes into Room.furnitures and gets its footprint applied after the screen
        // reload. This applies the footprints of auto-placed pieces a second time.
        for (i = 0; i < this.furnitures.size(); ++i) {
            Furniture furniture;
            Room.furnitures.addElement(furniture = (Furniture) this.furnitures.elementAt(i));
            applyFootprint(furniture);
        }

        Room.sortFurniture(Room.furnitures);
        this.clear();
        Hud.refresh();
    }

    // true when a floor item stands directly below a wall tile
    private static boolean needsLift(Furniture furniture) {
        if (Catalog.findItem(furniture.typeId).kind != 2 && furniture.y / 24 > 0) {
            int above = (furniture.y / 24 - 1) * Room.width + furniture.x / 24;
            if (Room.tiles[above] >= wallLimit && Room.tiles[furniture.y / 24 * Room.width + furniture.x / 24] < wallLimit) {
                return true;
            }
        }

        return false;
    }

    private TileMap loadTileMap() {
        DataInputStream stream;
        // Returns null when no stored entry exists. Otherwise it reads the map id, wallLimit and
        // the remaining bytes as the encoded image.
        if ((stream = Catalog.openStream("avatarTileMap")) == null) {
            return null;
        } else {
            this.tileMap = new TileMap();

            try {
                this.tileMap.id = stream.readShort();
                wallLimit = stream.readShort();
                byte[] data = new byte[stream.available()];
                stream.read(data);
                this.tileMap.image = ImageCodec.decode(data);
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return this.tileMap;
        }
    }

    public final void saveTileMap(byte[] data, int limit) {
        wallLimit = (short) limit;
        this.tileMap.image = ImageCodec.decode(data);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            // Writes the same layout that loadTileMap reads: id, limit, then the raw image bytes.
            out.writeShort(this.tileMap.id);
            out.writeShort(limit);
            out.write(data);
            ImageCodec.store("avatarTileMap", bytes.toByteArray());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A room entry that was waiting for the map is sent now. Otherwise the screen is only
        // refreshed.
        if (RoomScreen.pendingRoomId != -1) {
            Server.instance().sendEnterRoom(RoomScreen.pendingRoomId);
            RoomScreen.pendingRoomId = -1;
        } else {
            Hud.refresh();
        }
    }

    public final void onConfirm(short result, String message) {
        Hud.refresh();
        // Result 0 asks a yes/no question. Any other result shows the message, drops the snapshot
        // and returns the player to spawn, and result 2 also restores the tiles.
        if (result == 0) {
            Vector items;
            (items = new Vector()).addElement(new MenuItem("Có", new YesListener(this)));
            items.addElement(new MenuItem("Không", new NoListener(this)));
            Hud.showDialog(message, items);
        } else {
            Hud.showMessage(message);
            if (result == 2) {
                Room.tiles = this.savedTiles;
            }

            this.savedTiles = null;
            Persistence.flush();
            GameMidlet.localPlayer.x = this.spawnPoint.x;
            GameMidlet.localPlayer.y = this.spawnPoint.y;
            this.centerCommand = RoomScreen.getInstance().defaultCommand;
            Camera.instance().setMode(70 + this.roomType);
        }

    }

    public final void setFurnitureDefs(FurnitureDef[] defs) {
        this.furnitureDefs = defs;
        // The fields must be set before enterEditMode, because that method loops over
        // furnitureDefs.
        this.enterEditMode();
        Hud.refresh();
    }

    private void removeFootprint(Furniture furniture) {
        int count = 0;

        int i;
        // The count includes the piece itself, so a count of 1 means no other piece shares the
        // anchor cell. Only then are its footprint cells set back to flag 39.
        for (i = 0; i < this.furnitures.size(); ++i) {
            Entity other;
            if ((other = (Entity) this.furnitures.elementAt(i)).x / 24 == furniture.x / 24 && other.y / 24 == furniture.y / 24) {
                ++count;
            }
        }

        if (count == 1) {
            ShopItem item = Catalog.findItem(furniture.typeId);

            for (i = 0; i < item.footprint.size(); ++i) {
                TilePoint offset = (TilePoint) item.footprint.elementAt(i);
                Room.tileFlags[(furniture.y / 24 + offset.y) * Room.width + (furniture.x / 24 + offset.x)] = 39;
            }

        }
    }

    public final void removeFurniture(Furniture target) {
        Furniture found = null;

        for (int i = 0; i < this.furnitures.size(); ++i) {
            Furniture furniture;
            // target.x and target.y are compared with each piece's pixel position divided by 24,
            // so the target carries cell indices, not pixels.
            if ((furniture = (Furniture) this.furnitures.elementAt(i)).x / 24 == target.x && furniture.y / 24 == target.y && furniture.typeId == target.typeId) {
                found = furniture;
                break;
            }
        }

        // The piece is removed from the room list and the editor list, its footprint cells are
        // reset, and the store is flushed.
        Room.furnitures.removeElement(found);
        this.removeFootprint(found);
        this.furnitures.removeElement(found);
        Persistence.flush();
        Hud.refresh();
    }

    public static void applyFootprint(Furniture furniture) {
        ShopItem item = Catalog.findItem(furniture.typeId);
        // Category 1 writes flag 38, category 2 writes 67, and any other category writes 48. The
        // flag goes on each footprint offset from the piece's anchor cell.
        int flag = 48;
        if (item.category == 1) {
            flag = 38;
        } else if (item.category == 2) {
            flag = 67;
        }

        for (int i = 0; i < item.footprint.size(); ++i) {
            TilePoint offset = (TilePoint) item.footprint.elementAt(i);
            Room.tileFlags[(furniture.y / 24 + offset.y) * Room.width + (furniture.x / 24 + offset.x)] = (byte) flag;
        }

    }

    public final void onServerReply(int type, int room, short mapId, Vector avatars) {
        // Type 0 enters a room. Any other type copies room numbers from the received avatars onto
        // matching friends and shows the friend list.
        if (type == 0) {
            GameMidlet.localPlayer.room = (byte) room;
            RoomScreen.getInstance().clear();
            boolean ready = true;
            // The id is checked only when the map is not already in memory. If the map was loaded
            // earlier, its id is not compared again.
            if (this.tileMap == null) {
                this.loadTileMap();
                if (this.tileMap == null || mapId != this.tileMap.id) {
                    // The map to come gets the server's id so saveTileMap stores it under that id.
                    if (this.tileMap == null) {
                        this.tileMap = new TileMap();
                    }
                    this.tileMap.id = mapId;

                    Connection request;
                    (request = Server.instance()).writeOpcode((byte) -73);
                    request.send();
                    ready = false;
                }
            }

            if (ready) {
                if (RoomScreen.pendingRoomId != -1) {
                    Server.instance().sendEnterRoom(RoomScreen.pendingRoomId);
                    RoomScreen.pendingRoomId = -1;
                } else {
                    Hud.screenState = 1;
                    Hud.refresh();
                }
            } else {
                Hud.screenState = 1;
            }
        } else {
            for (int i = 0; i < avatars.size(); ++i) {
                Avatar received = (Avatar) avatars.elementAt(i);
                Avatar friend = Friends.findFriend(received.id);
                if (received != null && friend != null) {
                    friend.room = received.room;
                }
            }

            Hud.refresh();
            this.refreshRoomList();
        }

    }

    public final void onKey(int key) {
        // Events sees each key before the Screen's own handling.
        Events.instance().onKey(key, this);
        super.onKey(key);
    }

    public final void sendChat(String text) {
        // Text that is empty after trimming is not sent.
        if (!text.trim().equals("")) {
            Network.instance().sendChat(text);
        }
    }

    public final void refreshRoomList() {
        // There are three cases. With no friend list, the screen goes back and friendState becomes
        // 2. With a pending update, the list is requested again. Otherwise it shows the friends
        // whose room equals roomType.
        if (Friends.friendList == null) {
            Hud.showWaiting();
            Navigator.instance().goBack();
            Friends.friendState = 2;
        } else if (Friends.pendingFriends) {
            Friends.pendingFriends = false;
            Hud.showWaiting();
            Server.instance().requestFriends(1);
        } else {
            Vector inRoom = new Vector();

            for (int i = 0; i < Friends.friendList.size(); ++i) {
                Avatar friend;
                if ((friend = (Avatar) Friends.friendList.elementAt(i)).room == this.roomType) {
                    inRoom.addElement(friend);
                }
            }

            if (inRoom.size() == 0) {
                // The friend panel is cleared only if it is the panel being shown.
                if (Hud.currentPanel == Friends.instance()) {
                    Friends.instance().panel.clear();
                }

                Hud.showMessage("Không có bạn trong khu này.");
            } else {
                Friends.instance().clear();
                Friends.shownList = inRoom;
                Friends.instance().showList();
                ((Panel) Friends.instance()).centerCommand = new MenuItem("Chọn", new RoomSelectListener(this));
            }
        }
    }

    public final void onRoomChanged(int type) {
        this.roomType = (byte) type;
        // If the player is already in that room, or in none (-1), the home and visit menu is
        // shown. Otherwise the friend list for that room is shown.
        if (GameMidlet.localPlayer.room == type || GameMidlet.localPlayer.room == -1) {
            Vector items;
            (items = new Vector()).addElement(new MenuItem("Về nhà", new GoHomeListener(this)));
            items.addElement(new MenuItem("Vào nhà bạn bè", new VisitFriendsListener(this)));
            Hud.menu.show(items, 2);
        } else {
            this.refreshRoomList();
        }
    }

    public static void clearRoomState() {
        // Sends command 21 with argument 0 and clears the room selection.
        Network.instance().sendCommand(21, 0);
        Room.selectedIndex = -1;
    }

    public static void clearStatics() {
        instance = null;
        wallLimit = 0;
    }

    static {
        Static.regClass(12);
        initStatics();
    }

    public static void initStatics() {
        wallLimit = 0;
    }

    /**
     * These static accessors let other classes in the package read and write the editor's private
     * state and call its private methods.
     */
    static void setSelectedItem(HouseEditor editor, int item) {
        editor.selectedItem = item;
    }

    static void setEditMode(HouseEditor editor, int mode) {
        editor.editMode = mode;
    }

    static void setLastX(HouseEditor editor, int x) {
        editor.lastX = x;
    }

    static void setLastY(HouseEditor editor, int y) {
        editor.lastY = y;
    }

    static void relocatePlayer(HouseEditor editor) {
        editor.moveToSpawn();
    }

    static void setEditing(HouseEditor editor, boolean editing) {
        editor.editing = editing;
    }

    static void cancelEdit(HouseEditor editor) {
        editor.exitEditMode();
    }

    static void showBuildMenu(HouseEditor editor) {
        Vector groups = new Vector();

        // Only items whose kind is not 0 and whose label contains a colon are grouped, by the text
        // before the colon. Labels "A:x", "A:y" and "B:z" give the groups A and B.
        for (int i = 0; i < Catalog.shopItems.size(); ++i) {
            ShopItem item;
            int colon;
            if ((item = (ShopItem) Catalog.shopItems.elementAt(i)).kind != 0 && (colon = item.label.indexOf(":")) != -1) {
                boolean exists = false;
                String group = item.label.substring(0, colon);

                for (int j = 0; j < groups.size(); ++j) {
                    if (((MenuItem) groups.elementAt(j)).label.equals(group)) {
                        exists = true;
                    }
                }

                // exists alone prevents duplicates, because exists is false whenever groups is
                // empty.
                if (!exists || groups.size() == 0) {
                    groups.addElement(new MenuItem(group, new GroupListener(editor, group)));
                }
            }
        }

        Hud.menu.show(groups, 2);
    }

    static FurnitureDef[] getFurnitureDefs(HouseEditor editor) {
        return editor.furnitureDefs;
    }

    static void rebuildEditMenu(HouseEditor editor) {
        editor.enterEditMode();
    }

    static void beginEdit(HouseEditor editor) {
        editor.centerCommand = new MenuItem("Chọn", new SelectAllListener(editor));
        editor.rightCommand = new MenuItem("Xong", new FinishListener(editor));
        editor.leftCommand = null;
        editor.editing = true;
        editor.cursorX = GameMidlet.localPlayer.x / 24;
        editor.cursorY = GameMidlet.localPlayer.y / 24;
        Room.centerOn(GameMidlet.localPlayer);
    }

    static void setMovingIndex(HouseEditor editor, int index) {
        editor.movingIndex = index;
    }

    static void clearFootprint(HouseEditor editor, Furniture furniture) {
        editor.removeFootprint(furniture);
    }

    static int getCursorX(HouseEditor editor) {
        return editor.cursorX;
    }

    static int getCursorY(HouseEditor editor) {
        return editor.cursorY;
    }

    static void setSelectedOffset(HouseEditor editor, TilePoint offset) {
        editor.selectedOffset = offset;
    }

    /**
     * Passes on cannotPlace's result unchanged, so true means the item was rejected and a message
     * was shown.
     */
    static boolean tryPlace(HouseEditor editor, ShopItem item) {
        return editor.cannotPlace(item);
    }

    static TilePoint getSelectedOffset(HouseEditor editor) {
        return editor.selectedOffset;
    }

    /**
     * Sets movingMode, which switches paintGrid and cannotPlace users to the furniture-placement
     * view.
     */
    static void setBusy(HouseEditor editor, boolean moving) {
        editor.movingMode = moving;
    }

    /**
     * Returns needsLift, which is true for a non-wall item standing directly below a wall cell.
     */
    static boolean canStackAt(HouseEditor editor, Furniture furniture) {
        return needsLift(furniture);
    }

    static int getLastX(HouseEditor editor) {
        return editor.lastX;
    }

    static void setCursorColumn(HouseEditor editor, int column) {
        editor.cursorX = column;
    }

    static int getLastY(HouseEditor editor) {
        return editor.lastY;
    }

    static void setCursorRow(HouseEditor editor, int row) {
        editor.cursorY = row;
    }

    static int getSelectedItemIndex(HouseEditor editor) {
        return editor.selectedItem;
    }

    static short getWallLimit() {
        return wallLimit;
    }

    static void openSearchResults(HouseEditor editor, String group) {
        // Leaves edit mode first, then lists every item whose label contains group anywhere and
        // whose kind is not 0.
        editor.exitEditMode();
        Vector results = new Vector();
        int cellWidth = 0;
        int cellHeight = 30;

        for (int i = 0; i < Catalog.shopItems.size(); ++i) {
            ShopItem item;
            int found = (item = (ShopItem) Catalog.shopItems.elementAt(i)).label.indexOf(group);
            if (item.kind != 0 && found != -1) {
                // The shown name is the text after the first colon. A label with no colon keeps
                // its whole text, because indexOf returns -1 and the substring starts at 0.
                String name = item.label.substring(item.label.indexOf(":") + 1);
                String cost = Hud.formatCost(item.subtype, item.price, true);
                ItemDef def;
                // The cell width only grows. It fits the icon size times scale plus 40, then the
                // name plus 2, then the cost plus 2. An icon of size 20 at scale 2 first gives 80.
                if ((def = Catalog.itemDefs[item.imageId]).size * Panel.scale > cellWidth) {
                    cellWidth = def.size * Panel.scale + 40;
                }

                // Once any item matches, the height is fixed at 70 times scale. The initial 30 is
                // only kept when nothing matches, and then no menu is shown.
                cellHeight = 70 * Panel.scale;
                if (Hud.font.width(name) > cellWidth) {
                    cellWidth = Hud.font.width(name) + 2;
                }

                if (Hud.boldFont.width(cost) > cellWidth) {
                    cellWidth = Hud.boldFont.width(cost) + 2;
                }

                results.addElement(new SearchResultItem(editor, "", new SearchResultListener(editor, i, group), item, cellHeight, cost, name));
            }
        }

        if (results.size() > 0) {
            Hud.menu.showAt(results, Hud.menuX, Hud.screenHeight - cellHeight - 10, cellWidth, cellHeight);
            // The close handler is installed only when a list was actually shown.
            SearchPanel.onClose = new SearchCloseListener(editor);
        }

    }

    static void refreshCursor(HouseEditor editor) {
        editor.syncCursorToPlayer();
    }

    static void placeFromList(HouseEditor editor, int index, String group) {
        ShopItem item = (ShopItem) Catalog.shopItems.elementAt(index);
        // The price confirmation, using the item's subtype and price, appears only when
        // cannotPlace accepts the cursor cell.
        if (!editor.cannotPlace(item)) {
            Hud.showConfirm(item.subtype, item.price, new ConfirmYesListener(editor, item, group), new ConfirmNoListener(editor, item, group), new ConfirmCancelListener(editor));
        }

    }
}
