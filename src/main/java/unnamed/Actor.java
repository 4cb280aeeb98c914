package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything placed in the world, positioned in map pixels. kind 0 is a player.
 */
public class Actor {
   public int x;
   public int y;
   public int kind;

   public void paint(Graphics g) {
   }
}
