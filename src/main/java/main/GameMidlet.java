package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Player;

/**
 * The program's start: shows the game canvas and connects to the game server named by the
 * Game-Server application property (JAD or manifest).
 */
public class GameMidlet extends MIDlet {
   public static GameMidlet instance;
   public static Player player;
   public static Object pendingPurchase;

   protected void startApp() {
      if (instance == null) {
         instance = this;
         Display.getDisplay(this).setCurrent(GameCanvas.getInstance());
         GameCanvas.start(this.getAppProperty("Game-Server"));
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      GameCanvas.running = false;
   }
}
