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

   public final void updateOverlay() {
      main.GameCanvas.scene.update();
   }

   public final void paint(Graphics g) {
      main.GameCanvas.scene.draw(g);
      main.GameCanvas.scene.drawForeground(g);
      main.GameCanvas.drawOverlay(g);
      super.paint(g);
   }
}
