/*
 * The command bar is drawn last in paint, after the origin and clip are reset to the whole screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game canvas: its three commands run from the soft keys (left, fire, right) or
 * a tap on the command bar, which paint draws at the bottom.
 */
public class Screen extends ScreenBase {
   /**
    * Computed once when the class is initialized: the font height plus 4 pixels.
    */
   public static int commandBarHeight = main.GameCanvas.font.getHeight() + 4;

   public void show() {
      main.GameCanvas.currentScreen = this;
   }

   public void handleInput() {
      MenuItem command = null;
      // The keys are checked in order: left soft, fire, then right soft. Only one command runs per
      // call.
      if (main.GameCanvas.isKeyPressed(KeyState.LEFT_SOFT)) {
         command = this.leftCommand;
      } else if (main.GameCanvas.isKeyPressed(5)) {
         command = this.centerCommand;
      } else if (main.GameCanvas.isKeyPressed(KeyState.RIGHT_SOFT)) {
         command = this.rightCommand;
      } else if (main.GameCanvas.touched && main.GameCanvas.touchY >= main.GameCanvas.screenHeight - commandBarHeight) {
         main.GameCanvas.touched = false;
         int third = main.GameCanvas.screenWidth / 3;
         command = main.GameCanvas.touchX < third ? this.leftCommand : main.GameCanvas.touchX < 2 * third ? this.centerCommand : this.rightCommand;
      }

      // An empty command slot (null) does nothing.
      if (command != null) {
         // The keys are cleared before the action so the screen it opens does not see the same
         // press.
         KeyState.clear();
         command.action.perform();
      }
   }

   public void keyPressed(int keyCode) {
   }

   // Runs once a tick after input.
   public void updateOverlay() {
   }

   public void paint(Graphics g) {
      // Translating by the negative of the current offset puts the origin back at 0,0, whatever
      // translation the scene drew with.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, main.GameCanvas.screenWidth, main.GameCanvas.screenHeight);
      int y = main.GameCanvas.screenHeight - commandBarHeight;
      g.setColor(0x402010);
      g.fillRect(0, y, main.GameCanvas.screenWidth, commandBarHeight);
      if (this.leftCommand != null) {
         // The labels are drawn at the left edge, the middle and the right edge of the bar, 2
         // pixels below its top.
         main.GameCanvas.font.drawString(g, this.leftCommand.label, 2, y + 2, 0);
      }

      if (this.centerCommand != null) {
         main.GameCanvas.font.drawString(g, this.centerCommand.label, main.GameCanvas.centerX, y + 2, 2);
      }

      if (this.rightCommand != null) {
         main.GameCanvas.font.drawString(g, this.rightCommand.label, main.GameCanvas.screenWidth - 2, y + 2, 1);
      }
   }
}
