package unnamed;

/**
 * A cell of the map (or a cell offset), in tiles.
 */
public final class TilePoint {
   public int x;
   public int y;

   public TilePoint(int x, int y) {
      this.x = x;
      this.y = y;
   }
}
