package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player's balance, shown at the top right of the house. refresh takes it anew from the
 * player once the balance has changed (a sale, a paid or dropped tile edit, a balance from the
 * server).
 */
public final class Hud {
   private static String text = "";

   public static void refresh() {
      text = main.GameCanvas.formatPrice(main.GameMidlet.player.money[0], main.GameMidlet.player.money[2], false);
   }

   static void paint(Graphics g) {
      main.GameCanvas.font.drawString(g, text, main.GameCanvas.screenWidth - 2, 2, 1);
   }
}
