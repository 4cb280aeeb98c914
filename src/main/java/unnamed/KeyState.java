package unnamed;

/**
 * Key state of the game canvas: keys 0-9 (arrows and fire stand for 2, 4, 6, 8 and 5) and the
 * two soft keys. pressed holds for the tick after a press, held until the release.
 */
public final class KeyState {
   public static final int LEFT_SOFT = 10;
   public static final int RIGHT_SOFT = 11;
   public static boolean[] pressed = new boolean[12];
   public static boolean[] held = new boolean[12];

   public static void press(int key) {
      if (key >= 0) {
         pressed[key] = true;
         held[key] = true;
      }
   }

   public static void release(int key) {
      if (key >= 0) {
         held[key] = false;
      }
   }

   public static boolean anyPressed() {
      for (int index = 0; index < pressed.length; index++) {
         if (pressed[index]) {
            return true;
         }
      }

      return false;
   }

   public static void endFrame() {
      for (int index = 0; index < pressed.length; index++) {
         pressed[index] = false;
      }
   }

   public static void clear() {
      endFrame();
      for (int index = 0; index < held.length; index++) {
         held[index] = false;
      }
   }
}
