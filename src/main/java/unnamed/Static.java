/*
 * Classes register an id with regClass. restart maps each registered id to that class's static
 * reset pair, and ids with no case are ignored.
 */
package unnamed;

import java.util.Vector;

/**
 * Classes with static state register here; when the game starts over, restart calls clearStatics()
 * and then initStatics() of each of them.
 */
public final class Static {
   /**
    * Holds Integer ids in registration order. regClass skips duplicates, so each class is reset
    * once per restart.
    */
   private static final Vector classes = new Vector();

   public static void regClass(int id) {
      Integer key = new Integer(id);
      if (!classes.contains(key)) {
         classes.addElement(key);
      }
   }

   /**
    * Every class is cleared before any class is initialized again, so an init never meets another
    * class's old state.
    */
   public static void restart() {
      for (int index = 0; index < classes.size(); index++) {
         clearStatics(((Integer)classes.elementAt(index)).intValue());
      }

      for (int index = 0; index < classes.size(); index++) {
         initStatics(((Integer)classes.elementAt(index)).intValue());
      }
   }

   private static void clearStatics(int id) {
      switch (id) {
         case 1:
            World.clearStatics();
            break;
         case 2:
            ChatScreen.clearStatics();
            break;
         case 30:
            ItemShop.clearStatics();
            break;
         case 12:
            HouseScene.clearStatics();
            break;
         case 31:
            BusTransition.clearStatics();
            break;
      }
   }

   private static void initStatics(int id) {
      switch (id) {
         case 1:
            World.initStatics();
            break;
         case 2:
            ChatScreen.initStatics();
            break;
         case 30:
            ItemShop.initStatics();
            break;
         case 12:
            HouseScene.initStatics();
            break;
         case 31:
            BusTransition.initStatics();
            break;
      }
   }
}
