/*
 * JUnit tests of client rules. Each test first starts the game through Game.start, clears any
 * message and shows the game screen, then drives the client with key presses. The tests check
 * popup menu wrap-around and its close callback, walking against blocked cells, price text, and
 * the fixed room chat tab.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import main.GameCanvas;
import main.GameMidlet;

public class RulesTest {
   private final StringBuffer ran = new StringBuffer();

   @Before
   public void start() throws Exception {
      Game.start();
      GameCanvas.message = null;
      GameScreen.getInstance().show();
   }

   private MenuItem item(final String label) {
      return new MenuItem(label, () -> this.ran.append(label));
   }

   @Test
   public void popupMenuWrapsAndRunsTheChosenItemAndTheCloseCallbackOnce() throws Exception {
      Vector items = new Vector();
      items.addElement(this.item("a"));
      items.addElement(this.item("b"));
      items.addElement(this.item("c"));
      GameCanvas.menu.show(items, 0);
      PopupMenu.painter = () -> this.ran.append("closed ");
      // From the first item (index 0), key 2 wraps to the last item, c, and key 5 then runs it.
      Game.press(2);
      Game.press(5);
      Game.waitFor(() -> !GameCanvas.menu.visible);
      // The close callback runs once, before the item's action, so the buffer reads "closed "
      // followed by "c".
      assertEquals("closed c", this.ran.toString());
      // Once it has run, the menu clears its static painter.
      assertNull(PopupMenu.painter);
   }

   @Test
   public void playerWalksOverOpenCellsAndStopsAtBlockedOnes() throws Exception {
      Player player = GameMidlet.player;
      KeyState.press(4);
      Game.waitFor(() -> player.x == 24);
      // The wait gives the player time to pass x 24; the assert below shows it stayed there.
      Thread.sleep(200);
      KeyState.release(4);
      assertEquals(24, player.x);
      KeyState.press(6);
      Game.waitFor(() -> player.x >= 36);
      KeyState.release(6);
      // Puts the shared player back at x 36, since it may have walked further before the release.
      player.x = 36;
   }

   @Test
   public void pricesShowOnlyTheCurrenciesAnItemCosts() {
      // With -1 that currency is dropped. With true a zero amount is also dropped, so 0 xu and 5
      // lượng shows only lượng; with false both zeros are shown.
      assertEquals("100 xu", GameCanvas.formatPrice(100, -1, true));
      assertEquals("5 lượng", GameCanvas.formatPrice(0, 5, true));
      assertEquals("0 xu, 0 lượng", GameCanvas.formatPrice(0, 0, false));
   }

   @Test
   public void roomTabCannotBeClosed() {
      ChatScreen chat = ChatScreen.getInstance();
      // Closing tab 0 leaves the room tab in place and opens no menu.
      chat.closeTab(chat.getTab(0));
      assertEquals("Phòng", chat.getTab(0).name);
      assertFalse(GameCanvas.menu.visible);
   }
}
