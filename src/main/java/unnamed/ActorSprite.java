package unnamed;

/**
 * A figure that goes with a player (ownerId) and is moved with it; none is made yet.
 */
public final class ActorSprite extends Avatar {
   public int ownerId;

   public ActorSprite() {
      // Not a player.
      this.kind = 1;
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final void refresh() {
      this.updateFrame();
   }
}
