/*
 * Each pass of the loop started by start connects when needed, hands every queued server message
 * to MessageHandler, resets the game when the connection has closed, then runs one frame and
 * sleeps 60 ms. A frame sends input to one of the popup menu, the message box or the current
 * screen, in that order of priority. It then lets the screen update its overlay and clears the
 * per-frame key and touch state before painting. The platform's key and pointer callbacks only
 * record state that the next frame reads; keyPressed also passes the key to an uncovered screen.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Action;
import unnamed.BaseScreen;
import unnamed.DataBuffer;
import unnamed.GameScreen;
import unnamed.KeyState;
import unnamed.MapView;
import unnamed.MenuItem;
import unnamed.MessageHandler;
import unnamed.Messenger;
import unnamed.Opcodes;
import unnamed.PopupMenu;
import unnamed.Screen;
import unnamed.Scroller;
import unnamed.ServiceClient;
import unnamed.Static;

/**
 * The game canvas: runs the game loop on its own thread (incoming messages, input, the current
 * screen's tick, painting), keeps the key and pointer state, and draws the popup menu, the
 * message box and the loading notice over the current screen.
 */
public final class GameCanvas extends Canvas implements Runnable {
   /**
    * The one canvas; start and GameMidlet both reach it through getInstance, so the thread and the
    * display share it.
    */
   private static GameCanvas instance;
   public static boolean running;
   private static String serverUrl;
   public static int screenWidth;
   public static int screenHeight;
   public static int centerX;
   public static int centerY;
   public static int popupX = 4;
   /**
    * Counts frames: frame adds one on each pass, including the pass that shows a failed
    * connection.
    */
   public static int tick;
   public static int loadState;
   /**
    * Set by pointerPressed and cleared at the end of every frame, so a tap is seen by one frame
    * only.
    */
   public static boolean touched;
   public static int touchX;
   public static int touchY;
   public static Screen currentScreen;
   public static PopupMenu menu = new PopupMenu();
   public static GameFont font = new GameFont(Font.STYLE_PLAIN, 0xFFFFFF);
   public static GameFont textFont = new GameFont(Font.STYLE_BOLD, 0xFFFF00);
   public static MapView scene = new MapView();
   public static Scroller scroller = new Scroller();
   /**
    * While non-null, the box covers the screen and keeps both frame input and keyPressed away from
    * the current screen.
    */
   public static String message;
   private static boolean loading;

   public static GameCanvas getInstance() {
      if (instance == null) {
         instance = new GameCanvas();
      }

      return instance;
   }

   private GameCanvas() {
      // Full-screen mode is set first so the sizes read next are the full-screen ones.
      this.setFullScreenMode(true);
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      centerX = screenWidth / 2;
      centerY = screenHeight / 2;
      BaseScreen.scale = screenWidth >= 352 ? 2 : 1;
   }

   public static void start(String url) {
      serverUrl = url;
      running = true;
      new Thread(getInstance()).start();
   }

   public void run() {
      while (running) {
         if (!ServiceClient.connected) {
            showLoading();
            // On failure the loading flag stays set, but paint hides the loading notice while the
            // message shows; the loop retries every 3 seconds.
            if (!ServiceClient.connect(serverUrl)) {
               message = "Không kết nối được máy chủ.";
               this.frame();
               sleep(3000);
               continue;
            }
         }

         DataBuffer received;
         // Every queued message is handled before the frame, so the frame sees the state they
         // leave.
         while ((received = ServiceClient.poll()) != null) {
            MessageHandler.handle(received);
         }

         if (ServiceClient.closed) {
            // The connection closed: the game starts over and connects again.
            ServiceClient.closed = false;
            ServiceClient.connected = false;
            Static.restart();
            // With no screen, frame input and painting only reach the menu and message box until a
            // new screen is set.
            currentScreen = null;
            menu.visible = false;
            message = "Mất kết nối, đang kết nối lại.";
         }

         this.frame();
         sleep(60);
      }
   }

   private void frame() {
      tick++;
      if (menu.visible) {
         menu.handleInput();
      } else if (message != null) {
         // Any key or tap dismisses a plain message; with showConfirm the menu is visible, so this
         // branch is not reached and the choice closes it instead.
         if (KeyState.anyPressed() || touched) {
            message = null;
            touched = false;
         }
      } else if (currentScreen != null) {
         currentScreen.handleInput();
      }

      if (currentScreen != null) {
         currentScreen.updateOverlay();
      }

      KeyState.endFrame();
      // Cleared only after input has run, so a tap reaches exactly one handler in this frame.
      touched = false;
      this.repaint();
      // Waits for paint to finish, so the loop doesn't change state while the frame is being
      // drawn.
      this.serviceRepaints();
   }

   private static void sleep(int millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException ex) {
      }
   }

   protected void paint(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      if (currentScreen != null) {
         currentScreen.paint(g);
      }

      // Screens may leave the origin moved; resetting it puts the overlays in screen coordinates.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, screenWidth, screenHeight);
      if (message != null) {
         drawTextBox(g, message);
      }

      if (menu.visible) {
         menu.paint(g);
      }

      if (loading && message == null) {
         drawTextBox(g, "Đang tải...");
      }
   }

   private static void drawTextBox(Graphics g, String text) {
      // Wrapping 20 px narrower than the screen leaves 4 px inside the box on each side, since the
      // box runs from x 6 to width minus 6.
      Vector lines = wrap(text, screenWidth - 20);
      int lineHeight = font.getHeight();
      int height = lines.size() * lineHeight + 8;
      // With the menu open, the box ends 4 px above the menu's top; otherwise it is centred:
      // centerY 160 and two 14 px lines give height 36 and y 142.
      int y = (menu.visible ? menu.y - 4 : centerY + height / 2) - height;
      g.setColor(0x203060);
      g.fillRect(6, y, screenWidth - 12, height);
      g.setColor(0xFFFFFF);
      // drawRect covers width plus 1 and height plus 1 pixels, so the minus ones make the outline
      // match the filled area.
      g.drawRect(6, y, screenWidth - 13, height - 1);

      for (int index = 0; index < lines.size(); index++) {
         font.drawString(g, (String)lines.elementAt(index), centerX, y + 4 + index * lineHeight, 2);
      }
   }

   // Breaks text at newlines and between words so that each line fits the width.
   static Vector wrap(String text, int width) {
      Vector lines = new Vector();
      int start = 0;
      // Using <= lets text ending in a newline give a final empty line: "a\n" yields "a" and "".
      while (start <= text.length()) {
         int end = text.indexOf('\n', start);
         String line = text.substring(start, end == -1 ? text.length() : end);
         // Splitting needs a space, so one overlong word stays whole on its own line.
         while (font.getWidth(line) > width && line.indexOf(' ') != -1) {
            int cut = line.lastIndexOf(' ');
            // Steps back to earlier spaces until the part before the cut fits the width.
            while (cut > 0 && font.getWidth(line.substring(0, cut)) > width) {
               cut = line.lastIndexOf(' ', cut - 1);
            }

            // No fitting split was found (or the only space is the first character), so the rest
            // is kept as one line.
            if (cut <= 0) {
               break;
            }

            lines.addElement(line.substring(0, cut));
            // cut + 1 drops the space the line was broken at.
            line = line.substring(cut + 1);
         }

         lines.addElement(line);
         if (end == -1) {
            break;
         }

         start = end + 1;
      }

      return lines;
   }

   public static void showMessage(String text) {
      message = text;
      // A message replaces the loading notice, so loading is cleared.
      loading = false;
   }

   // Shows the text with the items as choices under it; choosing or closing removes both.
   public static void showConfirm(String text, Vector items) {
      message = text;
      menu.show(items, 2);
      menu.closesMessage = true;
   }

   // Offers paying with either price (the ones above 0) and cancelling.
   public static void showPurchase(int firstPrice, int secondPrice, Action payFirst, Action paySecond, Action cancel) {
      Vector items = new Vector();
      if (firstPrice > 0) {
         // Zero money parts are dropped, so this label shows only the first price, for example "50
         // xu"; the next shows only lượng.
         items.addElement(new MenuItem(formatPrice(firstPrice, 0, true), payFirst));
      }

      if (secondPrice > 0) {
         items.addElement(new MenuItem(formatPrice(0, secondPrice, true), paySecond));
      }

      if (cancel != null) {
         items.addElement(new MenuItem("Hủy", cancel));
      }

      showConfirm("Trả bằng:", items);
   }

   public static void closeMessage() {
      message = null;
   }

   public static void showLoading() {
      loading = true;
   }

   public static void hideLoading() {
      loading = false;
   }

   /**
    * With pricedOnly, parts that are 0 are left out: (0, 5, true) gives "5 lượng" and (0, 0, true)
    * an empty string; without it, both parts always show.
    */
   public static String formatPrice(int money, int coins, boolean pricedOnly) {
      StringBuffer text = new StringBuffer();
      if (!pricedOnly || money > 0) {
         text.append(money).append(" xu");
      }

      if (!pricedOnly || coins > 0) {
         text.append(text.length() > 0 ? ", " : "").append(coins).append(" lượng");
      }

      return text.toString();
   }

   // Ends the trip from the map: the player leaves the bus and enters the house area.
   public static void changeScene() {
      GameMidlet.player.busy = false;
      GameScreen.onMap = false;
      showLoading();
      Messenger.getInstance().send(Opcodes.AREA, GameScreen.nextArea);
   }

   public static boolean isKeyPressed(int key) {
      // key is an index from keyIndex, not a platform key code.
      return KeyState.pressed[key];
   }

   public static boolean isPointerIn(int x, int y, int width, int height) {
      // The rectangle is half-open, and the last touch position is kept after touched is cleared.
      return touchX >= x && touchX < x + width && touchY >= y && touchY < y + height;
   }

   public static void drawOverlay(Graphics g) {
      g.translate(-g.getTranslateX(), -g.getTranslateY());
   }

   protected void keyPressed(int keyCode) {
      KeyState.press(this.keyIndex(keyCode));
      // A key reaches the screen only when neither the menu nor a message covers it.
      if (currentScreen != null && !menu.visible && message == null) {
         currentScreen.keyPressed(keyCode);
      }
   }

   protected void keyRepeated(int keyCode) {
      // Repeats mark the key pressed again but aren't passed to the screen.
      KeyState.press(this.keyIndex(keyCode));
   }

   protected void keyReleased(int keyCode) {
      KeyState.release(this.keyIndex(keyCode));
   }

   // Digits keep their number; arrows and fire take the keypad's 2, 4, 6, 8 and 5; the soft keys
   // are 10 (left) and 11 (right).
   private int keyIndex(int keyCode) {
      if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
         return keyCode - KEY_NUM0;
      } else if (keyCode == -6) {
         return KeyState.LEFT_SOFT;
      } else if (keyCode == -7) {
         return KeyState.RIGHT_SOFT;
      }

      switch (this.getGameAction(keyCode)) {
         case UP:
            return 2;
         case LEFT:
            return 4;
         case RIGHT:
            return 6;
         case DOWN:
            return 8;
         case FIRE:
            return 5;
         default:
            return -1;
      }
   }

   protected void pointerPressed(int x, int y) {
      // Only records the tap; the next frame decides which handler gets it.
      touchX = x;
      touchY = y;
      touched = true;
   }

}
