/*
 * Sets up and runs one popup menu at a time. show and showAt set the layout, then open resets the
 * selection and clears held keys. The game loop calls handleInput and paint while the menu is
 * visible. Choosing an item or closing the menu hides it and runs the shared painter callback
 * once.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The popup menu of the game canvas. show lists the items in a column over the command bar;
 * showAt lays them in a row of cells of the given size. Choosing an item closes the menu and runs
 * its action; closing runs painter once, the owner's on-close callback.
 */
public final class PopupMenu {
   /**
    * Shared by every menu. close takes this callback and clears it before running it, so each
    * callback runs once. A callback that sets a new painter keeps it for the next close.
    */
   public static Action painter;
   public boolean visible;
   /**
    * open sets this to false, so a caller that wants the canvas message closed too must set it
    * after show or showAt.
    */
   public boolean closesMessage;
   public int x;
   public int y;
   public int width;
   public int height;
   private int rowHeight;
   private boolean row;
   private int selected;
   private Vector items;

   public final void show(Vector items, int align) {
      this.items = items;
      this.row = false;
      // Each row is the font height plus 4 pixels of padding.
      this.rowHeight = main.GameCanvas.font.getHeight() + 4;
      this.width = 0;

      for (int index = 0; index < items.size(); index++) {
         // The column is as wide as its widest label plus 8 pixels.
         int labelWidth = main.GameCanvas.font.getWidth(((MenuItem)items.elementAt(index)).label) + 8;
         if (labelWidth > this.width) {
            this.width = labelWidth;
         }
      }

      // For example, three items with a 12-pixel font give rows of 16 and a height of 48.
      this.height = items.size() * this.rowHeight;
      // 0 sits over the left soft key, 1 over the right one, 2 in the middle.
      this.setPosition(align == 0 ? 0 : align == 1 ? main.GameCanvas.screenWidth - this.width : main.GameCanvas.centerX - this.width / 2,
         main.GameCanvas.screenHeight - Screen.commandBarHeight - this.height);
      this.open();
   }

   public final void showAt(Vector items, int x, int y, int width, int height) {
      this.items = items;
      this.row = true;
      this.width = width;
      this.rowHeight = height;
      this.height = height;
      this.setPosition(x, y);
      this.open();
   }

   private void open() {
      this.selected = 0;
      this.closesMessage = false;
      // An empty list leaves the menu hidden. Clearing the keys stops the key that opened the menu
      // from also acting on it.
      this.visible = this.items.size() > 0;
      KeyState.clear();
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final void close() {
      this.visible = false;
      if (this.closesMessage) {
         main.GameCanvas.closeMessage();
      }

      Action callback = painter;
      painter = null;
      if (callback != null) {
         callback.perform();
      }
   }

   public final void handleInput() {
      int count = this.items.size();
      // A row moves with left and right (4 and 6), a column with up and down (2 and 8). Adding
      // count - 1 before the modulo keeps the index from going negative: with 3 items, 0 becomes
      // 2.
      if (main.GameCanvas.isKeyPressed(this.row ? 4 : 2)) {
         this.selected = (this.selected + count - 1) % count;
      } else if (main.GameCanvas.isKeyPressed(this.row ? 6 : 8)) {
         this.selected = (this.selected + 1) % count;
      } else if (main.GameCanvas.isKeyPressed(5) || main.GameCanvas.isKeyPressed(KeyState.LEFT_SOFT)) {
         this.choose(this.selected);
      } else if (main.GameCanvas.isKeyPressed(KeyState.RIGHT_SOFT)) {
         this.close();
      } else if (main.GameCanvas.touched) {
         // A row is measured from firstX because it may be scrolled. A column is split into rows:
         // for example, y 100, rowHeight 16 and a touch at 130 give index 1.
         int index = this.row ? (main.GameCanvas.touchX - this.firstX()) / this.width : (main.GameCanvas.touchY - this.y) / this.rowHeight;
         // In a row, the touch area spans the whole screen width. The bounds test is needed
         // because integer division rounds toward zero, so a touch just above or left of the menu
         // also gives index 0. A touch outside the menu closes it.
         if (main.GameCanvas.isPointerIn(this.row ? 0 : this.x, this.y, this.row ? main.GameCanvas.screenWidth : this.width, this.height) && index >= 0 && index < count) {
            this.choose(index);
         } else {
            this.close();
         }
      }
   }

   private void choose(int index) {
      MenuItem item = (MenuItem)this.items.elementAt(index);
      // The menu closes, which runs painter, before the action runs. An action that opens a menu
      // again therefore stays visible, and the cleared keys stop the choosing key from reaching
      // what the action shows.
      this.close();
      KeyState.clear();
      item.action.perform();
   }

   // A row scrolls so that the selected cell stays on screen.
   private int firstX() {
      // Scrolls the row just far enough for the selected cell to end at the screen edge. For
      // example, with x 0, width 40, a 176-pixel screen and selected 4, shift is 5*40-176 = 24, so
      // the row starts at -24.
      int shift = (this.selected + 1) * this.width - (main.GameCanvas.screenWidth - this.x);
      return this.x - (shift > 0 ? shift : 0);
   }

   public final void paint(Graphics g) {
      int left = this.row ? this.firstX() : this.x;

      for (int index = 0; index < this.items.size(); index++) {
         int cellX = this.row ? left + index * this.width : this.x;
         int cellY = this.row ? this.y : this.y + index * this.rowHeight;
         // The selected cell is filled in a lighter purple than the others.
         g.setColor(index == this.selected ? 0x8040A0 : 0x302040);
         g.fillRect(cellX, cellY, this.width, this.rowHeight);
         g.setColor(0xFFFFFF);
         g.drawRect(cellX, cellY, this.width - 1, this.rowHeight - 1);
         ((MenuItem)this.items.elementAt(index)).paint(g, cellX, cellY, this.width, this.rowHeight, index == this.selected);
      }
   }
}
