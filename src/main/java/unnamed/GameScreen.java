package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map screen: the player walks with the arrow keys; "Menu" opens the game menu.
 */
public final class GameScreen extends Screen implements Action {
   private static GameScreen instance;
   // The owner whose house to visit once the house area's tile sheet is in (-1: none).
   public static int pendingVisitId = -1;
   public MenuItem sharedLeftCommand = new MenuItem("Menu", new GameMenuCommand(GameMenuCommand.MENU));
   // Shows this screen again.
   public MenuItem mainCommand = new MenuItem("Bản đồ", this);
   public final BusTransition bus = new BusTransition();
   // True while the player is on the map; the bus runs only from and to it.
   public static boolean onMap;
   // The house area that the scene change takes the player to.
   public static int nextArea;

   public static GameScreen getInstance() {
      if (instance == null) {
         instance = new GameScreen();
      }

      return instance;
   }

   private GameScreen() {
      this.leftCommand = this.sharedLeftCommand;
   }

   public final void handleInput() {
      super.handleInput();
      main.GameCanvas.scene.handleInput();
      main.GameMidlet.player.handleInput();
   }

   public final void perform() {
      this.show();
   }

   // Puts the player back among the actors and the view on it, once a scene is loaded.
   public final void resetView() {
      World.addActor(main.GameMidlet.player);
      Camera.getInstance().follow(main.GameMidlet.player);
   }

   // Leaves for the house area: from the map by bus, whose end changes the scene; otherwise, or
   // when the bus can't start, at once.
   public final void leaveFor(int area) {
      nextArea = area;
      if (onMap) {
         this.bus.start((byte)-1);
      }

      if (!BusTransition.active) {
         main.GameCanvas.changeScene();
      }
   }

   public final void updateOverlay() {
      main.GameCanvas.scene.update();
      if (BusTransition.active) {
         this.bus.update();
      }
   }

   public final void paint(Graphics g) {
      main.GameCanvas.scene.draw(g);
      main.GameCanvas.scene.drawForeground(g);
      if (BusTransition.active) {
         this.bus.draw(g);
      }

      main.GameCanvas.drawOverlay(g);
      super.paint(g);
   }
}
