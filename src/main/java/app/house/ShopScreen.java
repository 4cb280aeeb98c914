/*
 * Shop panel that lists buyable catalog items of one menu category in a horizontally scrolling
 * strip and dresses a preview avatar in whichever item is selected. openWithState copies the
 * player's part ids into the preview and picks a starting type filter. It then runs setup, which
 * collects the items, then layout, then selectCurrentItem. Afterwards updateInput moves the
 * selection or the filter, and each change re-dresses the preview. updateAnimation eases the
 * static scrollPos toward scrollTarget, and paintContent draws the strip shifted by scrollPos, the
 * preview, and the selected item's name, price and description; equipItem applies a finished
 * purchase to the player's money and parts.
 */
package app.house;

import app.house.main.GameMidlet;
import app.house.main.square;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen extends Screen {

    /**
     * Singleton created lazily by getInstance and dropped by clearStatics.
     */
    public static ShopScreen instance; // instance
    public Vector items; // danh sách item
    /**
     * Category matched against Item.category; 3 and 8 switch off type filtering and swap the
     * previous preview part out on each selection.
     */
    private int menuType = 0;
    private Screen currentPopup;
    private int rowHeight = 30;
    private int cameraY;
    private int scrollX, scrollY;
    private int panelX, panelY; //ptoa do
    private int selectedIndex; //lựa chọn item
    /**
     * Holds the type of the last previewed item, not its id; -1 means there is nothing to remove.
     */
    private int selectedItemId = -1;
    /**
     * Nudges the arrows for feedback; updateAnimation moves each back toward 0 by one per frame.
     */
    private int arrowOffsetY, arrowOffsetX;
    /**
     * Horizontal distance between items in the strip, and the scroll step per item.
     */
    private int cellWidth;
    private int lineHeight;
    /**
     * Type filter: 10 and 20 toggle with each other, 30 to 50 cycle in steps of 10, and any other
     * value such as -1 lets every type through.
     */
    private int filterMode = 10;
    private int titleHeight;
    private boolean loaded;
    /**
     * Preview avatar that selectCurrentItem dresses; equipItem also updates it after a purchase.
     */
    private AvatarModel playerItems;
    /**
     * Set by openWithState; while false, input and painting go to the map and the player instead
     * of the panel.
     */
    boolean open = false;
    /**
     * Static scroll state: scrollPos chases scrollTarget, and scrollVelocity carries the leftover
     * fraction, in sixteenths, between frames.
     */
    private static int scrollTarget, scrollPos, scrollVelocity, scrollDelta;
    private String itemName = ""; // tên item
    private int panelWidth, panelHeight;
    /**
     * Marquee offset for long item names; values below 0 draw at 0, giving a 20-frame pause before
     * the text moves.
     */
    private int nameScrollOffset = -20;
    private static Image sign; // ảnh mũi tên
    /**
     * Menu id stored by enterShop and reported by closeShop; -1 until enterShop runs.
     */
    private int pendingResult = -1;


    public final void enterShop(int menu) {
        // Remembers the menu to report on close; the background mode is 57 plus the current
        // menuType.
        pendingResult = menu;
        square.background.setMode(57 + menuType);
        GameMidlet.player.setState(4);
        super.centerCommand = TradeScreen.getInstance().menuCommand;
        square.refresh();
    }

    public static ShopScreen getInstance() {
        if (instance == null) {
            instance = new ShopScreen();
        }
        return instance;
    }

    public ShopScreen() {
        new MenuItem("\u0110\u00f3ng", new ShopDismissAction(this));
        // lineHeight adds 4 pixels to the font height; screens narrower than 176 pixels use a
        // fixed 30-pixel cell instead of 40 per scale unit.
        this.lineHeight = square.font.getHeight() + 4;
        this.cellWidth = 40 * ScreenBase.scale;
        if (square.width < 176) {
            this.cellWidth = 30;
        }
    }
//-----------------------------------------------//

    protected final void resetScreen() {
        // Before the panel opens, only the centre command, borrowed from TradeScreen, is shown.
        super.centerCommand = TradeScreen.getInstance().menuCommand;
        super.rightCommand = null;
        super.leftCommand = null;
    }
//-----------------------------------------------//

    public final void setup(int menu, AvatarModel avatar) {
        // Rebuilds the item list for a category, so filterMode must already be chosen, except that
        // menus 3 and 8 force it to -1. Scroll offsets and the loaded flag are reset, but
        // selectedIndex is left to the caller.
        selectedItemId = -1;
        menuType = menu;
        items = new Vector();
        if (menuType == 3 || menuType == 8) {
            filterMode = -1;
        }
        collectItems(menuType, avatar);
        cameraY = MapScene.getInstance().cameraY;
        loaded = false;
        scrollX = 0;
        scrollY = 0;
    }

    //Thu thập đồ
    public final void collectItems(int menu, AvatarModel avatar) {
        // Scans the whole catalog; entries with parentIndex -2 are never offered.
        for (int i = 0; i < ItemCatalog.items.length; i++) {
            if (ItemCatalog.items[i].parentIndex == -2) {
                continue;
            }
            Item item = ItemCatalog.items[i];
            // A child item takes its gender from its parent entry; gender 0 fits either avatar.
            byte sex = (item.parentIndex >= 0) ? ((ItemInfo) ItemCatalog.items[item.parentIndex]).gender : ((ItemInfo) item).gender;
            // Kept only when at least one of the two prices is positive and the gender fits.
            if (item != null && (item.prices[0] > 0 || item.prices[1] > 0)
                && (avatar.gender == sex || sex == 0)) {
                if (menu == item.category && item.parentIndex > -2
                    && (filterMode == 10 || filterMode == 20 || filterMode == 30 || filterMode == 40 || filterMode == 50 ? item.type == filterMode : true)) {
                    items.addElement(item);
                }
            }
        }
    }

    //Trang bị đồ
    public final void equipItem(short itemId, int amount, byte mode, String message) {
        // Mode 1 changes coins and mode 2 changes gold; any other mode only shows the message.
        square.showMessage(message);
        if (mode == 1) {
            GameMidlet.player.updateCoins(amount);
        } else if (mode == 2) {
            GameMidlet.player.updateGold(amount);
        }
        Item item = ItemCatalog.getItem(itemId);
        // Entries with parentIndex -2 change only money. Otherwise the item replaces the player's
        // part of the same type. If there is none, a type -1 item becomes the special part when
        // the player already has one, and anything else is appended.
        if (item.parentIndex != -2) {
            Part found = ItemCatalog.findPart(item.type, GameMidlet.player.parts);
            if (found != null) { // đã có đồ này
                found.id = itemId;
            } else if (item.type == (byte) -1 && GameMidlet.player.specialPart != -1) {
                GameMidlet.player.setSpecialPart(itemId);
                AppearanceService.getInstance().update(GameMidlet.player.appearance);
            } else {
                GameMidlet.player.addPart(new Part(itemId));
                GameMidlet.player.updateParts();
            }

            GameMidlet.player.setState(11);
            // Keeps the preview in step, so the panel shows the bought item still worn.
            if (playerItems != null) {
                found = ItemCatalog.findPart(item.type, playerItems.parts);
                if (found != null) { // đã có đồ này
                    found.id = itemId;
                } else {
                    playerItems.addPart(new Part(itemId));
                    playerItems.updateParts();
                }
            }
            // A type -1 item when the player has no special part clears it and pushes the new
            // appearance.
            if (item.type == -1 && GameMidlet.player.specialPart == -1) {
                GameMidlet.player.clearSpecialPart();
                AppearanceService.getInstance().update(GameMidlet.player.appearance);
            }
        }
        GameMidlet.pendingAction = null;
    }

    public static void playSound() {
        SoundManager.getInstance().play(9);
    }

//-----------------------------------------------//
    public final void updateAnimation() {
        square.background.update();
        // Arrow nudges relax one pixel per frame in either direction.
        if (arrowOffsetY < 0) {
            arrowOffsetY++;
        } else if (arrowOffsetY > 0) {
            arrowOffsetY--;
        }
        if (arrowOffsetX < 0) {
            arrowOffsetX++;
        } else if (arrowOffsetX > 0) {
            arrowOffsetX--;
        }
        // cuộn mượt về vị trí đích
        if (scrollPos != scrollTarget) {
            // Each frame moves about a quarter of the gap and keeps the remainder. From 0 toward
            // 40, delta 160 gives a step of 10 with 0 left; next, delta 120 gives a step of 7 with
            // 8 sixteenths kept. The arithmetic shift and low-4-bit mask keep negative steps
            // consistent, so the position lands exactly on the target.
            scrollDelta = (scrollTarget - scrollPos) * 4;
            scrollVelocity += scrollDelta;
            scrollPos += scrollVelocity >> 4;
            scrollVelocity &= 0xF;
        }
    }
    //-----------------------------------------------//

    private void scrollItems(int dir) {
        // Clamps to the list; with an empty list the index ends at -1, which selectCurrentItem
        // treats as no selection.
        selectedIndex += dir;
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        if (selectedIndex >= items.size()) {
            selectedIndex = items.size() - 1;
        }
        square.scroller.select(selectedIndex);
        // The target keeps the selected cell centred; for index 2 and 40-pixel cells it is 80.
        scrollTarget = selectedIndex * cellWidth;
        selectCurrentItem();
        // Nudges the left or right arrow 2 pixels toward the move.
        arrowOffsetX = dir * 2;
    }

    public final void updateInput() {
        super.updateInput();
        // While the panel is closed, the map background and the player take the input.
        if (!open) {
            square.background.handleInput();
        }
        if (open) {
            // Each pointer region is tested on its own: left and right scroll, top and bottom
            // change the filter, and the centre runs the left command.
            if (square.pointerPressed) {
                if (square.isPointerIn(panelX + 4, panelY + 58 * ScreenBase.scale, 40 * ScreenBase.scale, 30 * ScreenBase.scale)) {
                    scrollItems(-1);
                }
                if (square.isPointerIn(panelX + panelWidth - 40 * ScreenBase.scale - 4, panelY + 58 * ScreenBase.scale, 40 * ScreenBase.scale, 30 * ScreenBase.scale)) {
                    scrollItems(1);
                }
                if (square.isPointerIn(panelX + (panelWidth / 2) - 20 * ScreenBase.scale, panelY + 26 + 18 * ScreenBase.scale - 25 * ScreenBase.scale / 2, 40 * ScreenBase.scale, 25 * ScreenBase.scale)) {
                    arrowOffsetY = -3;
                    changeFilter(-1);
                }
                if (square.isPointerIn(panelX + (panelWidth / 2) - 20 * ScreenBase.scale, panelY + 26 + 18 * ScreenBase.scale - 25 * ScreenBase.scale / 2 + 55 * ScreenBase.scale + (ScreenBase.scale - 1) * 28, 40 * ScreenBase.scale, 25 * ScreenBase.scale)) {
                    changeFilter(1);
                    arrowOffsetY = 3;
                }
                if (square.isPointerIn(panelX + (panelWidth / 2) - 15 * ScreenBase.scale, panelY + 58 * ScreenBase.scale, 30 * ScreenBase.scale, 30 * ScreenBase.scale)) {
                    // The left command is the buy command that openWithState sets.
                    super.leftCommand.action.perform();
                }
            }
            // Keys 4 and 6 scroll, and 2 and 8 change the filter; each returns, so only one key
            // acts per frame.
            if (square.isKeyPressed(4)) {
                scrollItems(-1);
                return;
            }
            if (square.isKeyPressed(6)) {
                scrollItems(1);
                return;
            }
            if (square.isKeyPressed(2)) {
                arrowOffsetY = -3;
                changeFilter(-1);
                return;
            }
            if (square.isKeyPressed(8)) {
                changeFilter(1);
                arrowOffsetY = 3;
                return;
            }
        } else {
            GameMidlet.player.updateInput();
        }
    }

    private void changeFilter(int direction) {
        int oldFilterMode = filterMode;
        // Below 30 the direction is ignored and 10 and 20 swap; any other low value, such as -1
        // for menus 3 and 8, stays put, so nothing is rebuilt.
        if (filterMode < 30) {
            if (filterMode == 10) {
                filterMode = 20;
            } else if (filterMode == 20) {
                filterMode = 10;
            }
        } else {
            // 30 to 50 wrap around: 50 plus 10 becomes 30, and 30 minus 10 becomes 50.
            filterMode += direction * 10;
            if (filterMode < 30) {
                filterMode = 50;
            }
            if (filterMode > 50) {
                filterMode = 30;
            }
        }
        if (filterMode != oldFilterMode) {
            // The preview is passed as the avatar; its gender was copied from the player, so the
            // same gender filter applies.
            setup(menuType, playerItems);
            selectedIndex = 0;
            selectCurrentItem();
            scrollTarget = selectedIndex * cellWidth;
            // The scroller is sized for three cells beyond the item count, matching layout.
            square.scroller.setup(panelX, panelY, cellWidth, rowHeight, (items.size() + 3) * cellWidth,
                rowHeight, 120, rowHeight, items.size() + 3);
            square.scroller.select(selectedIndex);
        }
    }

    private void selectCurrentItem() {
        // For menus 3 and 8 the last previewed part is removed first, found by the type in
        // selectedItemId, so trying several items leaves only the current one on.
        if (menuType == 3 || menuType == 8) {
            if (selectedItemId != -1) {
                Part old = ItemCatalog.findPart(selectedItemId, playerItems.parts);
                if (old != null) {
                    playerItems.parts.removeElement(old);
                }
            }
        }
        // With an empty list or an out-of-range index, only the removal above happens.
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            return;
        }
        Item item = (Item) items.elementAt(selectedIndex);
        selectedItemId = item.type;
        // A part of the same type is overwritten in place; otherwise a new part is inserted, and
        // then the preview is rebuilt.
        Part found = ItemCatalog.findPart(item.type, playerItems.parts);
        if (found != null) { // đã có đồ này
            found.id = item.id;
        } else {
            playerItems.insertPart(new Part(item.id));
        }
        playerItems.updateParts();
    }

    public static void showItemById(int itemId) {
        // The id is cast to short, so values above 32767 wrap to negative ids.
        showItemDialog(ItemCatalog.getItem((short) itemId));
    }

    //ITem hiển thị dialog
    public static void showItemDialog(Item item) {
        // Offers both prices, each with its own purchase action, one for coins and one for gold.
        square.showPriceMenu(item.prices[0], item.prices[1],
            new CoinBuyAction(item), new GoldBuyAction(item), null);
    }

    public final void layout() {
        // Sizes the panel at 176 by 170 per scale unit, capped to the height above the command
        // bar. If that width is wider than the screen, the panel fills the screen and the title
        // and line heights drop to 10.
        titleHeight = 18 * ScreenBase.scale;
        panelWidth = 176 * ScreenBase.scale;
        panelHeight = 170 * ScreenBase.scale;
        if (square.height - Screen.commandBarHeight < panelHeight) {
            panelHeight = square.height - Screen.commandBarHeight;
        }
        if (panelWidth > square.width) {
            panelWidth = square.width;
            panelHeight = square.height - Screen.commandBarHeight;
            titleHeight = 10;
            lineHeight = 10;
        }
        PanelFrame.getInstance().setup("Mua v\u1eadt ph\u1ea9m", panelWidth, panelHeight, 1);
        panelX = square.centerX - panelWidth / 2;
        panelY = square.centerY - panelHeight / 2;

        // Recomputes the scroll target and strip size, so the items must already be collected.
        scrollTarget = selectedIndex * cellWidth;
        square.scroller.setup(panelX, panelY, cellWidth, rowHeight,
            (items.size() + 3) * cellWidth, rowHeight, 120, rowHeight, items.size() + 3);
    }
    //Mở cửa hàng

    public final void openWithState(AvatarModel avatar) {
        // The preview holds new Part objects that copy only the ids, so trying items on leaves
        // avatar's parts untouched.
        playerItems = new AvatarModel();
        playerItems.parts = new Vector();
        playerItems.state = 0;
        playerItems.gender = avatar.gender;
        for (int i = 0; i < avatar.parts.size(); i++) {
            Part part = new Part();
            part.id = ((Part) avatar.parts.elementAt(i)).id;
            playerItems.addPart(part);
        }
        // The starting filter is 10, or 30 when menuType % 5 is 2, for example 2 or 7. menuType
        // here is whatever the last setup stored, and setup then forces -1 for menus 3 and 8.
        filterMode = 10;
        if (menuType % 5 == 2) {
            filterMode = 30;
        }
        // Order matters: setup fills items, layout sizes the scroller from them, and
        // selectCurrentItem needs the preview built above.
        setup(menuType, avatar);
        open = true;
        selectedIndex = 0;
        layout();
        selectCurrentItem();
        square.scroller.select(selectedIndex);
        // The panel swaps the centre command for buy and close commands.
        super.leftCommand = new MenuItem("Mua", new ShopBuyAction(this));
        super.rightCommand = new MenuItem("\u0110\u00f3ng", new ShopCloseAction(this));
        super.centerCommand = null;
        // show runs only when the shop is not already the current screen.
        if (square.currentScreen != instance) {
            show();
        }
    }

    public final void paint(Graphics g) {
        // Content first, then the base class draws the commands on top.
        paintContent(g);
        super.paint(g);
        g.setColor(0);
    }

    public final void paintContent(Graphics g) {
        square.background.paint(g);
        square.background.paintForeground(g);
        square.paintLayers(g);
        if (open) {
            PanelFrame.getInstance().paint(g);
            String balanceText = square.formatPrice(GameMidlet.player.money[0], GameMidlet.player.money[2], false);
            // Coordinates from here are relative to the panel; after the balance line they shift
            // again by titleHeight.
            g.translate(panelX, panelY);

            square.font.drawString(g, balanceText, 9, titleHeight + 6, 0);
            g.translate(0, titleHeight);


            // Background bar for the item strip.
            PanelFrame.fillBox(cellWidth / 2 + 4, 40 * ScreenBase.scale, panelWidth - (cellWidth + 8), 30 * ScreenBase.scale, 0x5EA09B, g);
            //Hiển thị mũi tên lên -xuống
            if (menuType == 1 || menuType == 7 || menuType == 2 || menuType == 6) {
                g.drawRegion(sign, 0, 0, 6, 11, 7, panelWidth / 2, 26 * ScreenBase.scale + (arrowOffsetY < 0 ? arrowOffsetY : 0), 3);
                g.drawRegion(sign, 0, 0, 6, 11, 4, panelWidth / 2, 75 * ScreenBase.scale + (arrowOffsetY > 0 ? arrowOffsetY : 0), 3);
            }
            //Hiển thị mũi tên trái - phải
            g.drawRegion(sign, 0, 0, 6, 11, 2, (cellWidth / 4) + 4 - 3 * ScreenBase.scale + (arrowOffsetX < 0 ? arrowOffsetX : 0), 56 * ScreenBase.scale - 5 * ScreenBase.scale, 0);
            // The same 6 by 11 arrow region is reused with a different transform for each
            // direction.
            g.drawRegion(sign, 0, 0, 6, 11, 1, panelWidth - (cellWidth / 4) - 4 - 3 * ScreenBase.scale + (arrowOffsetX > 0 ? arrowOffsetX : 0), 55 * ScreenBase.scale - 5 * ScreenBase.scale, 0);

            //Hiển thị tủ đồ
            g.setClip(cellWidth / 2 + 4, 20, panelWidth - (cellWidth + 8), 130);
            // Shifting by -scrollPos centres item i once scrollPos reaches i times cellWidth: with
            // 40-pixel cells and scrollPos 80, item 2 lands at panelWidth / 2.
            g.translate(-scrollPos, 0);
            int firstVisible = scrollPos / cellWidth;
            if (firstVisible < 0) {
                firstVisible = 0;
            }
            int lastVisible = firstVisible + 6;
            if (lastVisible >= items.size()) {
                lastVisible = items.size();
            }
            // Every item is painted, and the clip hides those outside the strip.
            for (int i = 0; i < items.size(); i++) {
                if (i != selectedIndex) { //Không hiển thị item được chọn
                    Item item = (Item) items.elementAt(i);
                    item.paint(g, panelWidth / 2 + i * cellWidth, 55 * ScreenBase.scale, 0,
                        Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            // Undoes every translation, including the scroll, then reapplies the panel origin
            // below the title.
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.translate(panelX, panelY + titleHeight);
            g.setClip(5, 0, panelWidth - 10, 135 * ScreenBase.scale);
            // The preview is updated here, during painting, just before it is drawn.
            playerItems.update();
            playerItems.paint(g, panelWidth / 2, (65 * ScreenBase.scale + (ScreenBase.scale - 1) * 5), false);
            // Hiển thị tên đồ
            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                Item item = (Item) items.elementAt(selectedIndex);
                itemName = "";
                // Types 20 and 10 get a prefix before the catalog name.
                if (item.type == 20) {
                    itemName = "\u00e1o ";
                } else if (item.type == 10) {
                    itemName = "Qu\u1ea7n ";
                }
                itemName += ItemCatalog.getName(item);
                int nameY = 75 * ScreenBase.scale;
                int nameWidth = square.font.getWidth(itemName);
                int nameOffset = 0;
                // Names wider than the panel less 10 scroll one pixel per frame; with a 200-pixel
                // name and 150 pixels of room, the offset climbs to 65, then restarts at -20.
                if (nameWidth > panelWidth - 10) {
                    nameScrollOffset++;
                    if (nameScrollOffset > nameWidth + 15 - (panelWidth - 10)) {
                        nameScrollOffset = -20;
                    }
                }
                nameOffset = nameScrollOffset;
                if (nameScrollOffset < 0) {
                    nameOffset = 0;
                }
                square.font.drawString(g, itemName, 9 - nameOffset, nameY, 0);

                String priceText = square.formatPrice(item.prices[0], item.prices[1], false);
                // Price and description follow one and two lineHeights below the name.
                square.font.drawString(g, priceText, 9, nameY + lineHeight, 0);

                String description = Texts.labels[0] + ItemCatalog.getDescription(item);
                square.font.drawString(g, description, 9, nameY + 2 * lineHeight, 0);
            }
        }
    }

    public final void closeShop() {
        // Reports the menu stored by enterShop with -1 and clears the trade selection.
        GameService.getInstance().sendMenuResult(pendingResult, -1);
        TradeScreen.selectedId = -1;
    }

    public static void openTrade(byte menu, byte slot, short left, short top, Vector items) {
        // Resets the trade screen before opening it with the new items.
        TradeScreen.getInstance().reset();
        TradeScreen.getInstance().open(menu, slot, left, top, items);
        square.refresh();
    }




//-----------------------------------------------//
    static int getSelectedIndex(ShopScreen shopScreen) {
        // Package-level static accessor for the selection index.
        return shopScreen.selectedIndex;
    }

    static Screen getPopup(ShopScreen shopScreen) {
        return shopScreen.currentPopup;
    }

    static void setPopup(ShopScreen shopScreen, Screen popup) {
        shopScreen.currentPopup = popup;
    }

    /**
     * Drops the instance so getInstance builds a fresh one. sign is nulled too, so initStatics must
     * run again before painting.
     */
    public static void clearStatics() {
        instance = null;
        // The scroll statics are reset so a fresh instance starts unscrolled.
        scrollTarget = 0;
        scrollPos = 0;
        scrollVelocity = 0;
        scrollDelta = 0;
        sign = null;
    }

    static {
        // Registers under 30 and loads the arrow image when the class is first loaded.
        Static.regClass(30);
        initStatics();
    }

    public static void initStatics() {
        // The archive must be open while the image is read, and is closed straight after.
        ImageArchive.open("/effect.av");
        sign = ImageArchive.getImage("arW");
        ImageArchive.close();
    }
}
