package unnamed;

/**
 * The view onto the map, in screen pixels. While not locked it follows the player.
 */
public final class Camera {
   private static Camera instance;
   public static boolean locked;
   public int x;
   public int y;

   public static Camera getInstance() {
      if (instance == null) {
         instance = new Camera();
      }

      return instance;
   }

   // Centres the view on a point in screen pixels of the map.
   public final void moveTo(int x, int y) {
      this.x = x - main.GameCanvas.centerX;
      this.y = y - main.GameCanvas.centerY;
   }

   public final void follow(Actor actor) {
      if (!locked) {
         this.moveTo(actor.x * BaseScreen.scale, actor.y * BaseScreen.scale);
      }
   }
}
