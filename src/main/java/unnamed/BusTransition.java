/*
 * Animates a bus along the bottom of the world. start places it 300 units right of the static
 * player point and freezes the player and camera. update slides it left while its speed drops to
 * zero and then builds up again, and draw renders it with a small bounce. At the stop the player
 * is released on the bottom row. Once the bus passes the camera's left edge it turns inactive, and
 * for destination -1 it switches the scene.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMidlet;

public final class BusTransition {
   private static Image image;
   private int x;
   private int y;
   private int remaining;
   private int force;
   private int timer;
   private static byte direction;
   private static byte destination;
   public static TilePoint player;
   public static boolean active;
   private static boolean soundPlayed;

   public final void start(byte dest) {
      if (!active && GameMidlet.player.homeId != -1) {
         destination = dest;
         if (dest == 1) {
            Camera.getInstance().x = player.x * BaseScreen.scale - main.GameCanvas.centerX;
         }

         y = World.height * World.tileSize - 67;
         x = player.x + 300;
         force = remaining = 15;
         timer = 0;
         direction = 1;
         active = true;
         GameMidlet.player.setMoveState((byte)-1);
         Camera.locked = true;
         soundPlayed = false;
         if (destination == 1) {
            GameMidlet.player.busy = true;
         }
      }
   }

   public final void update() {
      // The condition holds only when direction and destination are both -1, so the sound plays
      // once, after the stop of a destination -1 trip.
      if ((direction == 1 && destination == 1 || direction == -1 && destination == -1) && destination == -1 && !soundPlayed) {
         SoundManager.getInstance().play(8);
         soundPlayed = true;
         GameMidlet.player.busy = true;
      }

      this.x -= remaining;
      // The timer gain is |force - remaining/2|. Starting at 15 and 15 it adds 8 per frame, so the
      // speed drops by one every third frame. After the stop, force is 8, so the gain reaches 0 at
      // speed 16 and that speed then holds.
      this.timer += MathUtil.abs(force - remaining / 2);
      if (this.timer >= 20) {
         this.timer = 0;
         remaining -= direction;
         if (remaining == 0) {
            direction = -1;
            force = 8;
            GameMidlet.player.setPosition(GameMidlet.player.x, (World.height - 1) * World.tileSize - 5);
            GameMidlet.player.setMoveState((byte)0);
            Camera.locked = false;
            GameMidlet.player.busy = false;
         }
      }

      if ((this.x + 58) * BaseScreen.scale < Camera.getInstance().x) {
         active = false;
         if (destination == -1) {
            main.GameCanvas.changeScene();
         }
      }
   }

   public final void draw(Graphics g) {
      int offset = 0;
      if (remaining > 1) {
         offset = (main.GameCanvas.tick % 6 < 3) ? 1 : 0;
      }

      g.drawImage(image, this.x * BaseScreen.scale, (this.y + offset) * BaseScreen.scale, Graphics.TOP | Graphics.HCENTER);
   }

   public static void clearStatics() {
      image = null;
      direction = 0;
      destination = 0;
      player = null;
      active = false;
      soundPlayed = false;
   }

   static {
      Static.regClass(31);
      initStatics();
   }

   public static void initStatics() {
      active = false;
      soundPlayed = false;
      Archive.open("/home.av");
      image = Archive.getImage("bus");
      Archive.close();
   }
}
