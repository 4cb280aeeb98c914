/*
 * Checks the bus trip between the map and the house area, with Game playing the server. Leaving
 * sends the AREA request only once the ride ends. Arriving frees the player and the camera before
 * the ride finishes. A second start during a trip is ignored, and a player without a home leaves
 * with no trip at all.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import main.GameCanvas;
import main.GameMidlet;

public class BusTest {
   private final GameScreen map = GameScreen.getInstance();

   @Before
   public void onTheMap() throws Exception {
      Game.start();
      Game.sendMap();
      GameCanvas.message = null;
   }

   @After
   public void home() {
      // Put back after each test, because the last test sets -1 to take the no-home path.
      GameMidlet.player.homeId = 1;
   }

   @Test
   public void departureChangesTheSceneAtItsEndAndNoEarlier() throws Exception {
      this.map.leaveFor(1);
      // The test drives the trip itself, with the map screen off the game loop.
      ChatScreen.getInstance().show();
      assertTrue(BusTransition.active && Camera.locked);
      // The loop ends only when the trip ends, and on every step the scene must still be the map.
      while (BusTransition.active) {
         assertTrue(GameScreen.onMap);
         this.map.bus.update();
      }

      assertFalse(GameScreen.onMap || GameMidlet.player.busy);
      // The AREA request for house area 1 goes out only after the trip, so it is the next message
      // read.
      DataBuffer sent = Game.receive();
      assertEquals(Opcodes.AREA, sent.type);
      assertEquals(1, sent.getInput().readInt());
   }

   @Test
   public void arrivalSetsThePlayerDownOnTheRowAboveTheBottomAndFreesIt() throws Exception {
      Game.sendMap(true);
      assertTrue(BusTransition.active && GameMidlet.player.busy && Camera.locked);
      Game.waitFor(() -> !GameMidlet.player.busy);
      // 91 is the bottom of row 3 of the 5-row map (4 × 24 = 96) less 5.
      assertEquals(4 * 24 - 5, GameMidlet.player.y);
      assertFalse(Camera.locked);
      Game.waitFor(() -> !BusTransition.active);
      assertTrue(GameScreen.onMap);
   }

   @Test
   public void startIsIgnoredWhileATripRunsAndForAPlayerWithoutAHome() throws Exception {
      this.map.leaveFor(1);
      ChatScreen.getInstance().show();
      // A second start while the first trip runs must leave the player free.
      this.map.bus.start((byte)1);
      assertFalse(GameMidlet.player.busy);
      while (BusTransition.active) {
         this.map.bus.update();
      }

      // Takes the first trip's AREA request off the line and puts the map back before the no-home
      // case.
      Game.receive();
      Game.sendMap();
      GameMidlet.player.homeId = -1;
      this.map.leaveFor(1);
      // Without a home no trip starts, and the request is sent at once.
      assertFalse(BusTransition.active);
      assertEquals(Opcodes.AREA, Game.receive().type);
   }
}
