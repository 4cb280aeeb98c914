package unnamed;

/**
 * The scroll state of a strip of cells (the shop's items): setup gives its place, cell size,
 * content size, visible size and cell count; select scrolls so that the chosen cell is in view.
 */
public final class Scroller {
   public int selected;
   public int offset;
   private int cellWidth;
   private int maxOffset;

   public final void setup(int x, int y, int cellWidth, int cellHeight, int contentWidth, int contentHeight, int viewWidth, int viewHeight, int count) {
      this.cellWidth = cellWidth;
      this.maxOffset = contentWidth - viewWidth;
   }

   public final void select(int index) {
      this.selected = index;
      this.offset = Math.max(0, Math.min(index * this.cellWidth, this.maxOffset));
   }
}
