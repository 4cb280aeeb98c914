package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A dressed figure: a visitor in a house, the player, or the shop's preview. The art is
 * missing, so it is drawn as a placeholder figure with a band for each worn part.
 */
public class Avatar extends Actor {
   public static final byte FACING_LEFT = 1;
   public int id;
   public String name = "";
   public Vector parts = new Vector();
   public int state;
   public byte gender;

   public final void addPart(WornItem part) {
      this.parts.addElement(part);
   }

   public final void insertPart(WornItem part) {
      this.parts.insertElementAt(part, 0);
   }

   public final void updateParts() {
   }

   public final void updateFrame() {
   }

   public final void draw(Graphics g, int x, int y, boolean flip) {
      int scale = BaseScreen.scale;
      g.setColor(this.gender == 1 ? 0x3060C0 : 0xC04080);
      g.fillRect(x - 6 * scale, y - 20 * scale, 12 * scale, 20 * scale);
      g.setColor(0xF0C090);
      g.fillArc(x - 5 * scale, y - 30 * scale, 10 * scale, 10 * scale, 0, 360);

      for (int index = 0; index < this.parts.size(); index++) {
         g.setColor(((WornItem)this.parts.elementAt(index)).itemId * 0x2F3B47 & 0xFFFFFF);
         g.fillRect(x - 6 * scale, y - (18 - index * 4) * scale, 12 * scale, 2 * scale);
      }
   }

   public void paint(Graphics g) {
      this.draw(g, this.x * BaseScreen.scale, this.y * BaseScreen.scale, false);
      main.GameCanvas.font.drawString(g, this.name, this.x * BaseScreen.scale, (this.y - 30) * BaseScreen.scale - main.GameCanvas.font.getHeight(), 2);
   }
}
