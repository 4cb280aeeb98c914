package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the map of World under the camera: load picks the backdrop, draw the tiles and
 * drawForeground the objects and actors. Drawing leaves the camera translation in place for the
 * layers that follow.
 */
public final class MapView {
   private int background;

   public final void load(int background) {
      this.background = background;
   }

   public final void handleInput() {
      Camera.getInstance().follow(main.GameMidlet.player);
   }

   // Per tick: the actors' frames, and the view kept on the player (in the house's cursor modes
   // the player stands at the cursor).
   public final void update() {
      Camera.getInstance().follow(main.GameMidlet.player);
      for (int index = 0; index < World.actors.size(); index++) {
         Actor actor = (Actor)World.actors.elementAt(index);
         if (actor instanceof Avatar) {
            ((Avatar)actor).updateFrame();
         }
      }
   }

   public final void draw(Graphics g) {
      g.setColor(this.background * 0x10305 & 0x7F7F7F);
      g.fillRect(0, 0, main.GameCanvas.screenWidth, main.GameCanvas.screenHeight);
      Camera camera = Camera.getInstance();
      g.translate(-camera.x, -camera.y);
      int size = World.tileSize * BaseScreen.scale;
      if (World.tileSet != null) {
         for (int index = 0; index < World.tiles.length; index++) {
            World.tileSet.drawFrame(World.tiles[index], index % World.width * size, index / World.width * size, 0, 0, g);
         }
      }
   }

   public final void drawForeground(Graphics g) {
      for (int index = 0; index < World.objects.size(); index++) {
         ((Actor)World.objects.elementAt(index)).paint(g);
      }

      for (int index = 0; index < World.actors.size(); index++) {
         ((Actor)World.actors.elementAt(index)).paint(g);
      }
   }
}
