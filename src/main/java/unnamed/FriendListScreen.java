package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The friends shown for a choice (visibleFriends): up and down select, the left command (set by
 * its user) takes the selected one, "Đóng" (closeAction) goes back to the screen before.
 * friends holds the player's friends once the server has sent them; mode 2 means they were asked
 * for the house area's neighbours.
 */
public final class FriendListScreen extends Screen implements Action {
   private static FriendListScreen instance;
   public static Vector friends;
   public static Vector visibleFriends = new Vector();
   public static int mode;
   public static boolean refreshPending;
   public Action closeAction = this;
   private int selected;
   private Screen previous;

   public static FriendListScreen getInstance() {
      if (instance == null) {
         instance = new FriendListScreen();
      }

      return instance;
   }

   private FriendListScreen() {
      this.rightCommand = new MenuItem("Đóng", this.closeAction);
   }

   public static Player findFriend(int id) {
      for (int index = 0; index < friends.size(); index++) {
         Player friend = (Player)friends.elementAt(index);
         if (friend.id == id) {
            return friend;
         }
      }

      return null;
   }

   public final void show() {
      if (main.GameCanvas.currentScreen != this) {
         this.previous = main.GameCanvas.currentScreen;
      }

      super.show();
   }

   public final void perform() {
      this.previous.show();
   }

   public final void refreshList() {
      this.selected = 0;
   }

   public final Player getSelected() {
      return (Player)visibleFriends.elementAt(this.selected);
   }

   public final void handleInput() {
      super.handleInput();
      int count = visibleFriends.size();
      if (main.GameCanvas.isKeyPressed(2)) {
         this.selected = (this.selected + count - 1) % count;
      } else if (main.GameCanvas.isKeyPressed(8)) {
         this.selected = (this.selected + 1) % count;
      }
   }

   public final void paint(Graphics g) {
      int lineHeight = main.GameCanvas.font.getHeight() + 4;
      main.GameCanvas.font.drawString(g, "Bạn bè", main.GameCanvas.centerX, 2, 2);

      for (int index = 0; index < visibleFriends.size(); index++) {
         g.setColor(index == this.selected ? 0x8040A0 : 0x302040);
         g.fillRect(0, (index + 1) * lineHeight, main.GameCanvas.screenWidth, lineHeight);
         main.GameCanvas.font.drawString(g, ((Player)visibleFriends.elementAt(index)).name, 4, (index + 1) * lineHeight + 2, 0);
      }

      super.paint(g);
   }
}
