/*
 * Runs the item shop screen as a lazily created singleton. openShop copies the given avatar into a
 * preview avatar, picks a start category, fills items through load and collectItems, and lays out
 * the dialog. While purchasing is on, handleInput moves the selection or the category, and
 * selectItem dresses the preview in the selected item. updateOverlay eases the static
 * currentScroll toward targetScroll, which drawShop uses to slide the item row. buy applies a
 * finished purchase to the player and the preview.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import main.GameMidlet;

public final class ItemShop extends Screen {
	private Screen previousScreen;

	/**
	 * Shop type: 3 and 8 list items of every part type, types with type % 5 == 2 start on category
	 * 30, and types 1, 2, 6 and 7 draw the up and down category arrows.
	 */
	private int type;

	public Vector items;

	private int cameraY;

	private int maxRows;

	private int scrollIndex;

	private int dragIndex;

	private int shopX;

	private int shopY;

	private int selected;

	private int equippedId;

	/**
	 * Arrow nudges are set to ±3 (vertical) or ±2 (horizontal) on input and stepped back toward 0
	 * by one per updateOverlay. drawShop offsets the matching arrow by them.
	 */
	private int topArrowOffset;

	private int horizontalArrowOffset;

	private int itemWidth;

	private int rowHeight;

	/**
	 * Part-type filter: 10, 20, 30, 40 or 50 keeps only templates with that partType, and any
	 * other value, such as -1, keeps them all.
	 */
	private int category;

	private int headerHeight;

	private boolean open;

	private Avatar equipment;

	public static ItemShop instance;

	boolean purchasing = false;

	private static int targetScroll;

	private static int currentScroll;

	private static int scrollSpeed;

	private static int scrollAccel;

	private String detailText = "";

	private static Image icons;

	private int width;

	private int height;

	/**
	 * Marquee offset in pixels for a long item name. It starts at -20 and negative values draw as
	 * 0, so the name rests for 20 paints before moving.
	 */
	private int scrollText = -20;
	private int pendingSlot = -1;

	public final void openForSlot(int slot) {
		this.pendingSlot = slot;
		main.GameCanvas.scene.load(57 + this.type);
		GameMidlet.player.setState(4);
		super.centerCommand = SlotDialog.getInstance().command;
		main.GameCanvas.hideLoading();
	}

	/**
	 * Lazily created singleton; clearStatics() drops it together with the static scroll state.
	 */
	public static ItemShop getInstance() {
		if (instance == null)
			instance = new ItemShop();
		return instance;
	}

	public ItemShop() {
		this.type = 0;
		this.maxRows = 30;
		this.equippedId = -1;
		this.category = 10;
		new MenuItem("Đóng", new ShopExitCommand(this));
		this.rowHeight = main.GameCanvas.font.getHeight() + 4;
		// Cells are 40 px times the scale, but screens narrower than 176 px use a fixed, unscaled
		// 30.
		this.itemWidth = 40 * BaseScreen.scale;
		if (main.GameCanvas.screenWidth < 176)
			this.itemWidth = 30;
	}

	protected final void resetCommands() {
		super.centerCommand = SlotDialog.getInstance().command;
		super.rightCommand = null;
		super.leftCommand = null;
	}

	/**
	 * Rebuilds items from scratch but leaves selected alone, so callers reset and re-apply the
	 * selection afterwards.
	 */
	public final void load(int type, Avatar equip) {
		this.equippedId = -1;
		this.type = type;
		this.items = new Vector();
		if (this.type == 3 || this.type == 8)
			category = -1;
		this.collectItems(this.type, equip);
		this.cameraY = Camera.getInstance().y;
		this.open = false;
		this.scrollIndex = 0;
		this.dragIndex = 0;
	}

	/**
	 * Keeps a template when its parentIndex is not -2, it has a positive money or coin price, and
	 * it suits the avatar's gender. The gender comes from the parent template when parentIndex >=
	 * 0, and 0 means both. Its shopType must equal slot and it must pass the category filter.
	 * Example: with category 20 only partType 20 templates pass, and with -1 every otherwise
	 * matching one does.
	 */
	public final void collectItems(int slot, Avatar equip) {
		int itemCount = ItemData.templates.length;

		for (int index = 0; index < itemCount; index++) {
			ItemTemplate item;
			if ((item = ItemData.templates[index]).parentIndex != -2) {
				byte gender = 0;
				if (item.parentIndex >= 0) {
					gender = ItemData.templates[item.parentIndex].gender;
				} else {
					gender = item.gender;
				}

				if (item != null
						&& (item.prices[0] > 0 || item.prices[1] > 0)
						&& (equip.gender == gender || gender == 0)
						&& slot == item.shopType && item.parentIndex > -2
						&& (category != 10 && category != 20
						&& category != 30 && category != 40
						&& category != 50 || item.partType == category))
					this.items.addElement(item);
			}
		}
	}

	/**
	 * Shows the message and credits amount to money for mode 1 or coins for mode 2. It then equips
	 * the item: a worn part of the same partType is retargeted, a partType -1 item replaces an
	 * existing special item and syncs the profile, and otherwise a new part is added. The preview
	 * gets the same change, and pendingPurchase is cleared in every case.
	 */
	public final void buy(short itemId, int amount, byte mode, String message) {
		main.GameCanvas.showMessage(message);
		if (mode == 1) {
			GameMidlet.player.updateMoney(amount);
		} else if (mode == 2) {
			GameMidlet.player.updateCoins(amount);
		}
		ItemTemplate item;
		if ((item = ItemData.getItem(itemId)).parentIndex != -2) {
			WornItem slot;
			if ((slot = ItemData.findPart(item.partType, GameMidlet.player.parts)) != null)
				slot.itemId = itemId;
			else if (item.partType == -1 && GameMidlet.player.specialItemId != -1) {
				GameMidlet.player.setSpecialItem(itemId);
				ProfileSync.getInstance().update(GameMidlet.player.id);
			} else {
				GameMidlet.player.addPart(new WornItem(itemId));
				GameMidlet.player.updateParts();
			}
			GameMidlet.player.setState(11);
			if (this.equipment != null) {
				WornItem slot2;
				if ((slot2 = ItemData.findPart(item.partType, this.equipment.parts)) != null)
					slot2.itemId = itemId;
				else {
					this.equipment.addPart(new WornItem(itemId));
					this.equipment.updateParts();
				}
			}
			// A partType -1 item bought with no special item set went through addPart above and is
			// applied and synced here.
			if (item.partType == -1 && GameMidlet.player.specialItemId == -1) {
				GameMidlet.player.applySpecialItem();
				ProfileSync.getInstance().update(GameMidlet.player.id);
			}
		}
		GameMidlet.pendingPurchase = null;
	}

	public static void playSound() {
		SoundManager.getInstance().play(9);
	}

	public final void updateOverlay() {
		main.GameCanvas.scene.update();
		if (this.topArrowOffset < 0)
			this.topArrowOffset++;
		else if (this.topArrowOffset > 0)
			this.topArrowOffset--;
		if (this.horizontalArrowOffset < 0)
			this.horizontalArrowOffset++;
		else if (this.horizontalArrowOffset > 0)
			this.horizontalArrowOffset--;
		// ease the scroll position towards its target
		if (currentScroll != targetScroll) {
			// Shift binds looser than minus, so this is the gap times 4, and speed keeps its low 4
			// bits as a carried fraction. Example: target 40 from 0 moves to 10, then to 17 with 8
			// carried, closing about a quarter of the gap per frame.
			scrollAccel = targetScroll - currentScroll << 2;
			scrollSpeed += scrollAccel;
			currentScroll += scrollSpeed >> 4;
			scrollSpeed &= 15;
		}
	}

	/**
	 * Clamps the selection to the list, re-centres the row on it and dresses the preview. With an
	 * empty list, selected ends at -1 and nothing is worn.
	 */
	private void scroll(int delta) {
		this.selected += delta;
		if (this.selected < 0)
			this.selected = 0;
		if (this.selected >= this.items.size())
			this.selected = this.items.size() - 1;
		main.GameCanvas.scroller.select(this.selected);
		targetScroll = this.selected * this.itemWidth;
		this.selectItem();
		this.horizontalArrowOffset = delta * 2;
	}

	public final void handleInput() {
		super.handleInput();
		if (!this.purchasing)
			main.GameCanvas.scene.handleInput();
		// Touch zones are relative to the dialog. The left and right zones at scaled height 58
		// step the selection, and the zones above and below the centre change category. The centre
		// cell runs the left command, which openShop sets to buy.
		if (this.purchasing) {
			if (main.GameCanvas.touched) {
				if (main.GameCanvas.isPointerIn(this.shopX + 4, this.shopY + 58
						* BaseScreen.scale, 40 * BaseScreen.scale, 30 * BaseScreen.scale)) {
					this.scroll(-1);
				}
				if (main.GameCanvas.isPointerIn(this.shopX + this.width - 40
						* BaseScreen.scale - 4, this.shopY + 58 * BaseScreen.scale,
						40 * BaseScreen.scale, 30 * BaseScreen.scale))
					this.scroll(1);
				if (main.GameCanvas.isPointerIn(this.shopX + this.width / 2 - 20
						* BaseScreen.scale, this.shopY + 26 + 18 * BaseScreen.scale - 25
						* BaseScreen.scale / 2, 40 * BaseScreen.scale, 25 * BaseScreen.scale)) {
					this.topArrowOffset = -3;
					this.changeCategory(-1);
				}
				if (main.GameCanvas.isPointerIn(this.shopX + this.width / 2 - 20
						* BaseScreen.scale, this.shopY + 26 + 18 * BaseScreen.scale - 25
						* BaseScreen.scale / 2 + 55 * BaseScreen.scale + (BaseScreen.scale - 1) * 28,
						40 * BaseScreen.scale, 25 * BaseScreen.scale)) {
					this.changeCategory(1);
					this.topArrowOffset = 3;
				}
				if (main.GameCanvas.isPointerIn(this.shopX + this.width / 2 - 15
						* BaseScreen.scale, this.shopY + 58 * BaseScreen.scale, 30 * BaseScreen.scale,
						30 * BaseScreen.scale))
					super.leftCommand.action.perform();
			}
			// Keys 4 and 6 step the selection and keys 2 and 8 change category, and each returns
			// after one action.
			if (main.GameCanvas.isKeyPressed(4)) {
				this.scroll(-1);
				return;
			} else if (main.GameCanvas.isKeyPressed(6)) {
				this.scroll(1);
				return;
			} else if (main.GameCanvas.isKeyPressed(2)) {
				this.topArrowOffset = -3;
				this.changeCategory(-1);
				return;
			} else if (main.GameCanvas.isKeyPressed(8)) {
				this.changeCategory(1);
				this.topArrowOffset = 3;
				return;
			}
		} else {
			GameMidlet.player.handleInput();
		}
	}

	/**
	 * Categories below 30 toggle between 10 and 20 whatever the sign of delta. From 30 up they
	 * step by delta * 10 and wrap within 30..50, so 50 with +1 gives 30 and 30 with -1 gives 50.
	 * Other values below 30, such as -1, stay put and nothing reloads.
	 */
	private void changeCategory(int delta) {
		int nextCategory;
		if ((nextCategory = this.category) < 30) {
			if (nextCategory == 10)
				nextCategory = 20;
			else if (nextCategory == 20)
				nextCategory = 10;
		} else {
			if ((nextCategory += delta * 10) < 30)
				nextCategory = 50;
			if ((nextCategory) > 50)
				nextCategory = 30;
		}
		if (nextCategory != this.category) {
			this.category = nextCategory;
			this.load(this.type, this.equipment);
			this.selected = 0;
			this.selectItem();
			targetScroll = this.selected * this.itemWidth;
			main.GameCanvas.scroller.setup(this.shopX, this.shopY, this.itemWidth, 30,
					(this.items.size() + 3) * this.itemWidth, 30, 120, 30, this.items
					.size() + 3);
			main.GameCanvas.scroller.select(this.selected);
		}
	}

	private void selectItem() {
		WornItem slot;
		// For types 3 and 8 the previously previewed part is taken off first so items do not
		// stack; equippedId holds that part's type.
		if ((this.type == 3 || this.type == 8) && this.equippedId != -1
				&& (slot = ItemData.findPart(this.equippedId,
				this.equipment.parts)) != null) {
			this.equipment.parts.removeElement(slot);
		}
		// Needs equipment, which only openShop creates. A part of the same partType is retargeted,
		// otherwise a new one is inserted.
		if (this.selected >= 0 && this.selected < this.items.size()) {
			ItemTemplate item = (ItemTemplate) this.items.elementAt(this.selected);
			this.equippedId = item.partType;

			WornItem slot2;
			if ((slot2 = ItemData.findPart(item.partType,
					this.equipment.parts)) != null) {
				slot2.itemId = item.id;
			} else {
				this.equipment.insertPart(new WornItem(item.id));
			}
			this.equipment.updateParts();
		}
	}

	public static void openItemById(int itemId) {
		ItemTemplate item = ItemData.getItem((short) itemId);
		showDetail(item);
	}

	public static void showDetail(ItemTemplate item) {
		main.GameCanvas.showPurchase(item.prices[0], item.prices[1], new MoneyBuyCommand(item),
				new CoinBuyCommand(item), null);
	}

	/**
	 * Sizes the dialog at 176 by 170 scaled and keeps it above the command bar. Example: at scale
	 * 2 on a 320 px wide screen the 352 px width is too wide, so the dialog takes the full width
	 * and height and uses 10 px header and rows.
	 */
	public final void layout() {
		this.headerHeight = 18 * BaseScreen.scale;
		this.width = 176 * BaseScreen.scale;
		this.height = 170 * BaseScreen.scale;
		if (main.GameCanvas.screenHeight - Screen.commandBarHeight < this.height) {
			this.height = main.GameCanvas.screenHeight - Screen.commandBarHeight;
		}
		if (this.width > main.GameCanvas.screenWidth) {
			this.width = main.GameCanvas.screenWidth;
			this.height = main.GameCanvas.screenHeight - Screen.commandBarHeight;
			this.headerHeight = 10;
			this.rowHeight = 10;
		}
		DialogFrame.getInstance().setup("Mua vật phẩm", this.width, this.height, 1);
		this.shopX = main.GameCanvas.centerX - this.width / 2;
		this.shopY = main.GameCanvas.centerY - this.height / 2;
		targetScroll = this.selected * this.itemWidth;
		main.GameCanvas.scroller.setup(this.shopX, this.shopY, this.itemWidth, 30,
				(this.items.size() + 3) * this.itemWidth, 30, 120, 30, this.items
				.size() + 3);
	}

	public final void openShop(Avatar equip) {
		// The preview gets fresh WornItem objects carrying only item ids, so selectItem can dress
		// it without touching the given avatar's part list.
		this.equipment = new Avatar();
		this.equipment.parts = new Vector();
		this.equipment.state = 0;
		this.equipment.gender = equip.gender;
		for (int i = 0; i < equip.parts.size(); i++) {
			WornItem slot;
			(slot = new WornItem()).itemId = ((WornItem) equip.parts
					.elementAt(i)).itemId;
			this.equipment.addPart(slot);
		}
		this.category = 10;
		if (this.type % 5 == 2) {
			this.category = 30;
		}
		load(this.type, equip);
		purchasing = true;
		this.selected = 0;
		this.layout();
		this.selectItem();
		main.GameCanvas.scroller.select(this.selected);
		super.leftCommand = new MenuItem("Mua", new ShopBuyCommand(this));
		super.rightCommand = new MenuItem("Đóng", new ShopCloseCommand(this));
		super.centerCommand = null;
		if (main.GameCanvas.currentScreen != ItemShop.instance) {
			show();
		}
	}

	public final void paint(Graphics g) {
		drawShop(g);
		super.paint(g);
		g.setColor(0);
	}

	public final void drawShop(Graphics g) {
		main.GameCanvas.scene.draw(g);
		main.GameCanvas.scene.drawForeground(g);
		main.GameCanvas.drawOverlay(g);
		if (this.purchasing) {
			DialogFrame.getInstance().draw(g);
			String balanceText = main.GameCanvas.formatPrice(
					GameMidlet.player.money[0],
					GameMidlet.player.money[2], false);
			g.translate(this.shopX, this.shopY);
			main.GameCanvas.font.drawString(g, balanceText, 9,
					this.headerHeight + 6, 0);
			g.translate(0, this.headerHeight);
			DialogFrame.drawBox(this.itemWidth / 2 + 4, 40
					* BaseScreen.scale, this.width
					- (this.itemWidth + 8), 30 * BaseScreen.scale,
					6201499, g);
			if (this.type == 1 || this.type == 7 || this.type == 2
					|| this.type == 6) {
				g.drawRegion(icons, 0, 0, 6, 11, Sprite.TRANS_MIRROR_ROT90, this.width / 2,
						26 * BaseScreen.scale + (this.topArrowOffset < 0 ? this.topArrowOffset : 0), Graphics.VCENTER | Graphics.HCENTER);
				g.drawRegion(icons, 0, 0, 6, 11, Sprite.TRANS_MIRROR_ROT270, this.width / 2, 75
						* BaseScreen.scale + (this.topArrowOffset > 0 ? this.topArrowOffset : 0), Graphics.VCENTER | Graphics.HCENTER);
			}
			g.drawRegion(icons, 0, 0, 6, 11, Sprite.TRANS_MIRROR, 4 + this.itemWidth / 4
							- 3 * BaseScreen.scale + (this.horizontalArrowOffset < 0 ? this.horizontalArrowOffset : 0),
					56 * BaseScreen.scale - 5 * BaseScreen.scale, 0);
			g.drawRegion(icons, 0, 0, 6, 11, Sprite.TRANS_MIRROR_ROT180, this.width
							- this.itemWidth / 4 - 4 - 3 * BaseScreen.scale + (this.horizontalArrowOffset > 0 ? this.horizontalArrowOffset : 0),
					55 * BaseScreen.scale - 5 * BaseScreen.scale, 0);
			// The row is clipped between the side arrows. Item i is drawn at width/2 + i *
			// itemWidth, shifted left by currentScroll, so it sits centred once currentScroll
			// reaches i * itemWidth, the target scroll sets.
			g.setClip(this.itemWidth / 2 + 4, 20, this.width
					- (this.itemWidth + 8), 130);
			g.translate(-currentScroll, 0);
			int startIndex;
			if ((startIndex = currentScroll / this.itemWidth) < 0)
				startIndex = 0;
			int endIndex;
			if ((endIndex = startIndex + 6) >= this.items.size()) {
				endIndex = this.items.size();
			}
			ItemTemplate item;
			for (int i = 0; i < this.items.size(); i++) {
				// The selected item is left out of the row because the preview avatar wears it.
				if (i != this.selected) {
					(item = (ItemTemplate) this.items
							.elementAt(i)).draw(g, this.width / 2 + i
							* this.itemWidth, 55 * BaseScreen.scale, 0,
							Graphics.VCENTER | Graphics.HCENTER);
				}
			}
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.translate(this.shopX, this.shopY + this.headerHeight);
			g.setClip(5, 0, this.width - 10, 135 * BaseScreen.scale);
			this.equipment.updateFrame();
			this.equipment.draw(g, this.width / 2, 65 * BaseScreen.scale + 5
					* (BaseScreen.scale - 1), false);
			if (this.selected >= 0 && this.selected < this.items.size()) {
				item = (ItemTemplate) this.items
						.elementAt(this.selected);
				this.detailText = "";
				if (item.partType == 20) {
					detailText = "áo ";
				} else if (item.partType == 10) {
					detailText = "Quần ";
				}
				detailText += ItemData
						.getName(item);
				int baseY;
				int detailY;
				int width;
				detailY = baseY = 75 * BaseScreen.scale;
				// A name wider than the box scrolls one pixel per paint until it has moved 15 px
				// past its end, then restarts at -20. Example: a 200 px name in a 150 px box
				// restarts after offset 65.
				if ((width = main.GameCanvas.font.getWidth(detailText)) > this.width - 10) {
					this.scrollText++;
					if (this.scrollText > width + 15 - (this.width - 10)) {
						this.scrollText = -20;
					}
				}
				endIndex = this.scrollText;
				if (this.scrollText < 0)
					endIndex = 0;
				main.GameCanvas.font.drawString(g, this.detailText,
						9 - endIndex, detailY, 0);
				main.GameCanvas.font.drawString(g, main.GameCanvas.formatPrice(
								item.prices[0], item.prices[1],
								false), 9,
						(baseY += rowHeight), 0);
				main.GameCanvas.font.drawString(g,
						Texts.labels[0] + ItemData.getDescription(item),
						9, (baseY += rowHeight), 0);
			}
		}
	}

	public final void close() {
		Messenger.getInstance().sendSlot(this.pendingSlot, -1);
		SlotDialog.activeSlot = -1;
	}

	public static void openDialog(byte type, byte slotID, short left,
								  short top, Vector items) {
		SlotDialog.getInstance().reset();
		SlotDialog.getInstance().open(type, slotID, left, top, items);
		main.GameCanvas.hideLoading();
	}

	static int getSelected(ItemShop shop) {
		return shop.selected;
	}

	static Screen getPreviousScreen(ItemShop shop) {
		return shop.previousScreen;
	}

	static void clearPreviousScreen(ItemShop shop, Screen screen) {
		shop.previousScreen = null;
	}

	/**
	 * After this, getInstance builds a new shop, and icons stay null until initStatics runs again.
	 */
	public static void clearStatics() {
		instance = null;
		targetScroll = 0;
		currentScroll = 0;
		scrollSpeed = 0;
		scrollAccel = 0;
		icons = null;
	}

	static {
		// Loads the arrow sheet used by drawShop; clearStatics() releases it and initStatics reloads it.
		Static.regClass(30);
		initStatics();
	}

	public static void initStatics() {
		Archive.open("/effect.av");
		icons = Archive.getImage("arW");
		Archive.close();
	}
}
