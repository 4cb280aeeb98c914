/*
 * Runs the whole client against Game's scripted server and checks one feature per test: the player
 * and map from the first messages, the soft-key menu, room and private chat, the clock, SMS
 * registration and starting over after a lost connection. Each test begins on the map screen with
 * no menu open and no message shown, since an earlier test may leave either behind.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;

import main.GameCanvas;
import main.GameMidlet;

public class GameTest {
   @Before
   public void start() throws Exception {
      Game.start();
      Game.waitFor(() -> !GameCanvas.menu.visible);
      GameCanvas.message = null;
      GameScreen.getInstance().show();
   }

   @Test
   public void startShowsThePlayerOnTheMap() {
      assertEquals("Minh", GameMidlet.player.name);
      assertEquals(5000, GameMidlet.player.money[0]);
      assertTrue(World.actors.contains(GameMidlet.player));
      // The 6 × 5 map that Game sends has 30 cells.
      assertEquals(30, World.tiles.length);
      assertEquals("8055", GameData.getInstance().shortCode);
   }

   @Test
   public void menuKeyOpensTheGameMenu() throws Exception {
      // LEFT_SOFT opens the menu, and RIGHT_SOFT, pressed for one tick, closes it.
      Game.press(KeyState.LEFT_SOFT);
      Game.waitFor(() -> GameCanvas.menu.visible);
      Game.press(KeyState.RIGHT_SOFT);
      assertTrue(!GameCanvas.menu.visible);
   }

   @Test
   public void chatSendsTextAndShowsTheRoomReply() throws Exception {
      ChatScreen chat = ChatScreen.getInstance();
      chat.open();
      ChatScreen.input.setText("xin chào");
      // Runs the send command directly instead of by key presses; sending must also clear the
      // input.
      chat.rightCommand.action.perform();
      DataBuffer sent = Game.receive();
      assertEquals(Opcodes.CHAT, sent.type);
      assertEquals("xin chào", sent.getInput().readUTF());
      assertEquals("", ChatScreen.input.getText());
      // The server's echo must land in the room tab, tab 0, as name, colon, text.
      Game.send(Opcodes.CHAT, o -> {
         o.writeUTF("Minh");
         o.writeUTF("xin chào");
      });
      Game.waitFor(() -> chat.getTab(0).lines.contains("Minh: xin chào"));
   }

   @Test
   public void privateMessageOpensATabThatCanBeAnsweredAndClosed() throws Exception {
      ChatScreen chat = ChatScreen.getInstance();
      chat.open();
      Game.send(Opcodes.PRIVATE_CHAT, o -> {
         o.writeUTF("Lan");
         o.writeUTF("chào");
      });
      // A private message from a new sender opens tab 1 for that sender.
      Game.waitFor(() -> chat.getTab(1).lines.contains("Lan: chào"));
      chat.currentTab = 1;
      ChatScreen.input.setText("ừ");
      // The reply from tab 1 goes out as a private message with the tab's name first.
      chat.rightCommand.action.perform();
      DataBuffer sent = Game.receive();
      assertEquals(Opcodes.PRIVATE_CHAT, sent.type);
      assertEquals("Lan", sent.getInput().readUTF());
      assertEquals("ừ", sent.getInput().readUTF());

      chat.leftCommand.action.perform();
      // A menu row is the font height plus 4 pixels, so this quotient counts entries: 2 while the
      // private tab is open, 1 once it is closed.
      assertEquals(2, GameCanvas.menu.height / (GameCanvas.font.getHeight() + 4));
      GameCanvas.menu.close();
      // Closing the private tab falls back to the room tab.
      new CloseTabCommand(new TabMenuCommand(chat)).perform();
      assertEquals(0, chat.currentTab);
      chat.leftCommand.action.perform();
      assertEquals(1, GameCanvas.menu.height / (GameCanvas.font.getHeight() + 4));
      GameCanvas.menu.close();
      // Closing the chat returns to the map screen.
      new CloseChatCommand(new TabMenuCommand(chat)).perform();
      assertEquals(GameScreen.getInstance(), GameCanvas.currentScreen);
   }

   @Test
   public void clockShowsTodaysDate() {
      new ClockCommand().perform();
      java.util.Calendar now = java.util.Calendar.getInstance();
      // Only day and month are checked, in the form "Ngày d/m/".
      assertTrue(GameCanvas.message.startsWith("Ngày " + now.get(java.util.Calendar.DAY_OF_MONTH) + "/" + (now.get(java.util.Calendar.MONTH) + 1) + "/"));
   }

   @Test
   public void registrationSendsKeywordSuffixAndDataBySms() {
      GameData.getInstance().registrationData = "Minh";
      PrintStream console = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // The sent SMS appears on standard output, which is captured here to read it back.
      System.setOut(new PrintStream(printed));
      try {
         GameData data = GameData.getInstance();
         new RegistrationSender(data.keyword, data.suffix, data.shortCode).perform();
      } finally {
         System.setOut(console);
      }

      // Keyword and suffix are joined with no space, then the data follows after one space.
      assertTrue(printed.toString().contains("SMS to 8055: GAMEDK Minh"));
      assertTrue(GameCanvas.message.startsWith("Đã gửi"));
      // Sending also clears the stored registration data.
      assertEquals("", GameData.getInstance().registrationData);
   }

   @Test
   public void closedConnectionStartsTheGameOver() throws Exception {
      ChatScreen before = ChatScreen.getInstance();
      before.addLine("Lan", "Lan: chào");
      // Dropping the socket makes the client connect again, and accept takes the new connection
      // and resends the player and the map.
      Game.disconnect();
      Game.accept();
      // A new chat screen shows the old tabs are gone, and the player is the only actor left.
      assertNotSame(before, ChatScreen.getInstance());
      assertEquals(1, World.actors.size());
   }
}
