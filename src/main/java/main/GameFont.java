package main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text face: an lcdui font with the width and drawing calls the screens use. The
 * align argument is 0 for left, 1 for right and 2 for centred on x.
 */
public final class GameFont {
   private final Font font;
   private final int color;

   public GameFont(int style, int color) {
      this.font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
      this.color = color;
   }

   public final int getHeight() {
      return this.font.getHeight();
   }

   public final int getWidth(String text) {
      return this.font.stringWidth(text);
   }

   public final void drawString(Graphics g, String text, int x, int y, int align) {
      g.setFont(this.font);
      g.setColor(this.color);
      g.drawString(text, x, y, Graphics.TOP | (align == 2 ? Graphics.HCENTER : align == 1 ? Graphics.RIGHT : Graphics.LEFT));
   }
}
