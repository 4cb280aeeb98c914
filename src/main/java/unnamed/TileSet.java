/*
 * Cuts one image into equal frames stacked in a single column and draws one frame by its index,
 * skipping any index outside the sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sheet of equal frames in one column.
 */
public final class TileSet {
   private final Image image;
   private final int frameWidth;
   private final int frameHeight;
   public int frameCount;

   public TileSet(Image image, int frameWidth, int frameHeight) {
      this.image = image;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      // Integer division, so a leftover strip shorter than a frame is never drawn; a 48-pixel-high
      // image with 24-pixel frames gives 2 frames.
      this.frameCount = image.getHeight() / frameHeight;
   }

   public final void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
      if (frame >= 0 && frame < this.frameCount) {
         // An anchor of 0 stands for top-left.
         g.drawRegion(this.image, 0, frame * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
      }
   }
}
