package unnamed;

/**
 * The size of a furniture image.
 */
public final class ImageInfo {
   public int width;
   public int height;

   public ImageInfo(int width, int height) {
      this.width = width;
      this.height = height;
   }
}
