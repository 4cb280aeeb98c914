package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map on screen: its tiles, its cell codes (39 open floor, 21 door, 48 and 67 blocked), the
 * actors and the objects in it.
 */
public final class World {
   public static final int tileSize = 24;
   public static int width;
   public static short height;
   public static short[] tiles;
   public static byte[] cells;
   public static TileSet tileSet;
   public static int focusId;
   public static MenuItem sharedRightCommand;
   public static Vector actors;
   public static Vector objects;

   public static void addActor(Actor actor) {
      if (!actors.contains(actor)) {
         actors.addElement(actor);
      }
   }

   public static void removeActor(Actor actor) {
      actors.removeElement(actor);
   }

   public static Avatar findActor(int id) {
      for (int index = 0; index < actors.size(); index++) {
         Actor actor = (Actor)actors.elementAt(index);
         if (actor instanceof Avatar && ((Avatar)actor).id == id) {
            return (Avatar)actor;
         }
      }

      return null;
   }

   public static ActorSprite findSprite(int ownerId) {
      for (int index = 0; index < actors.size(); index++) {
         Object actor = actors.elementAt(index);
         if (actor instanceof ActorSprite && ((ActorSprite)actor).ownerId == ownerId) {
            return (ActorSprite)actor;
         }
      }

      return null;
   }

   // Orders the objects top to bottom, so that lower ones are drawn over higher ones.
   public static void sortObjects(Vector list) {
      for (int index = 1; index < list.size(); index++) {
         Actor actor = (Actor)list.elementAt(index);
         int at = index;
         while (at > 0 && ((Actor)list.elementAt(at - 1)).y > actor.y) {
            at--;
         }

         list.removeElementAt(index);
         list.insertElementAt(actor, at);
      }
   }

   // True when the map pixel lies on a cell that can be walked on.
   public static boolean isOpen(int x, int y) {
      if (x < 0 || y < 0 || x >= width * tileSize || y >= height * tileSize) {
         return false;
      }

      byte cell = cells[y / tileSize * width + x / tileSize];
      return cell != 48 && cell != 67;
   }

   // The top layer, in screen space: the balance.
   public static void paintTop(Graphics g) {
      Hud.paint(g);
   }

   public static void clearStatics() {
      tileSet = null;
      sharedRightCommand = null;
   }

   static {
      Static.regClass(1);
      initStatics();
   }

   public static void initStatics() {
      width = 0;
      height = 0;
      tiles = new short[0];
      cells = new byte[0];
      focusId = -1;
      actors = new Vector();
      objects = new Vector();
   }
}
