package unnamed;

public class BaseScreen {
   // Drawing scale: 1 on small screens, 2 from 352 px wide.
   public static int scale = 1;
}
