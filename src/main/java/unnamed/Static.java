package unnamed;

import java.util.Vector;

/**
 * Classes with static state register here; when the game starts over, restart calls clears()
 * and then cinitclone() of each of them.
 */
public final class Static {
   private static final Vector classes = new Vector();

   public static void regClass(int id) {
      Integer key = new Integer(id);
      if (!classes.contains(key)) {
         classes.addElement(key);
      }
   }

   public static void restart() {
      for (int index = 0; index < classes.size(); index++) {
         clears(((Integer)classes.elementAt(index)).intValue());
      }

      for (int index = 0; index < classes.size(); index++) {
         cinitclone(((Integer)classes.elementAt(index)).intValue());
      }
   }

   private static void clears(int id) {
      switch (id) {
         case 1:
            World.clears();
            break;
         case 2:
            ChatScreen.clears();
            break;
         case 30:
            ItemShop.clears();
            break;
         case 12:
            HouseScene.clears();
            break;
         case 31:
            BusTransition.clears();
            break;
      }
   }

   private static void cinitclone(int id) {
      switch (id) {
         case 1:
            World.cinitclone();
            break;
         case 2:
            ChatScreen.cinitclone();
            break;
         case 30:
            ItemShop.cinitclone();
            break;
         case 12:
            HouseScene.cinitclone();
            break;
         case 31:
            BusTransition.cinitclone();
            break;
      }
   }
}
