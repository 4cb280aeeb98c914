package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map screen: the player walks with the arrow keys; "Menu" opens the game menu.
 */
public final class GameScreen extends Screen {
   private static GameScreen instance;
   public MenuItem sharedLeftCommand = new MenuItem("Menu", new GameMenuCommand(GameMenuCommand.MENU));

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
