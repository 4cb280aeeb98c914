package unnamed;

// Labels put before a value on screen.
public final class Texts {
   public static String[] labels = {"Mô tả: "};
}
