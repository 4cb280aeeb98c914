/*
 * Absolute value of an int, by negating values below zero.
 */
package unnamed;

public final class MathUtil {
   public static int abs(int value) {
      return value < 0 ? -value : value;
   }
}
