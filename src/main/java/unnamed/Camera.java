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

   // Sets the view for a scene (70 + the area for a house): each scene's view is free and starts
   // on the player.
   public final void setMode(int mode) {
      locked = false;
      this.follow(main.GameMidlet.player);
   }

   public final void follow(Actor actor) {
      if (!locked) {
         this.moveTo(actor.x * BaseScreen.scale, actor.y * BaseScreen.scale);
      }
   }
}
