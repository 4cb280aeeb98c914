/*
 * One frame is shared by everyone; setup stores the title, size and border, and draw centres the
 * frame on the screen. draw fills a white box, then a dark blue one inset by the border on every
 * side, with the title centred 2 px below the top. For example, width 100 and border 3 give an
 * inner box 94 wide starting 3 px in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The frame of a panel centred on the screen: setup gives its title, size and border width.
 */
public final class DialogFrame {
   private static DialogFrame instance;
   private String title;
   private int width;
   private int height;
   private int border;

   public static DialogFrame getInstance() {
      if (instance == null) {
         instance = new DialogFrame();
      }

      return instance;
   }

   public final void setup(String title, int width, int height, int border) {
      this.title = title;
      this.width = width;
      this.height = height;
      this.border = border;
   }

   public final void draw(Graphics g) {
      int x = main.GameCanvas.centerX - this.width / 2;
      int y = main.GameCanvas.centerY - this.height / 2;
      drawBox(x, y, this.width, this.height, 0xFFFFFF, g);
      drawBox(x + this.border, y + this.border, this.width - 2 * this.border, this.height - 2 * this.border, 0x203060, g);
      main.GameCanvas.font.drawString(g, this.title, main.GameCanvas.centerX, y + 2, 2);
   }

   public static void drawBox(int x, int y, int width, int height, int rgb, Graphics g) {
      g.setColor(rgb);
      g.fillRect(x, y, width, height);
   }
}
