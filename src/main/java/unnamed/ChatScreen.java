/*
 * Tab 0, the room, is made with the singleton, and closeTab never removes it. addLine files each
 * incoming line, opening a tab the first time a name is seen. open remembers the screen it covers
 * so close can return to it. The static block creates the shared TextInput before the constructor
 * hands it to the centre command; clearStatics drops both, so the next getInstance builds a fresh
 * screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Chat in tabs: tab 0 is the room, and each private conversation gets a tab of its own. Left and
 * right switch tabs; "Nhập" types, "Gửi" sends, "Menu" offers closing the tab or the screen.
 */
public final class ChatScreen extends Screen {
   private static ChatScreen instance;
   public static TextInput input;
   public int currentTab;
   private final Vector tabs = new Vector();
   private Screen previous;

   public static ChatScreen getInstance() {
      if (instance == null) {
         instance = new ChatScreen();
      }

      return instance;
   }

   private ChatScreen() {
      this.tabs.addElement(new ChatTab("Phòng"));
      this.leftCommand = new MenuItem("Menu", new TabMenuCommand(this));
      this.centerCommand = new MenuItem("Nhập", input);
      this.rightCommand = new MenuItem("Gửi", new ClearCommand(this));
   }

   public final void open() {
      if (main.GameCanvas.currentScreen != this) {
         // Skipped when already showing, so previous never ends up pointing at the chat screen
         // itself.
         this.previous = main.GameCanvas.currentScreen;
         this.show();
      }
   }

   public final void close() {
      this.previous.show();
   }

   public final ChatTab getTab(int index) {
      return (ChatTab)this.tabs.elementAt(index);
   }

   public final void closeTab(ChatTab tab) {
      // The room tab (index 0) and tabs not in the list (-1) are left alone.
      if (this.tabs.indexOf(tab) > 0) {
         this.tabs.removeElement(tab);
         // Back to the room, since the removed tab may have been the current one or indexes may
         // have shifted.
         this.currentTab = 0;
      }
   }

   // Adds a line to the named private tab, opening it when new, or to the room tab for null.
   public final void addLine(String tabName, String line) {
      int index = 0;
      if (tabName != null) {
         // The search starts at 1, so a private name equal to the room's name still gets a tab of
         // its own.
         for (index = 1; index < this.tabs.size() && !this.getTab(index).name.equals(tabName); index++) {
         }

         if (index == this.tabs.size()) {
            this.tabs.addElement(new ChatTab(tabName));
         }
      }

      this.getTab(index).lines.addElement(line);
   }

   public final void handleInput() {
      super.handleInput();
      if (main.GameCanvas.isKeyPressed(4)) {
         // Adding size - 1 keeps the value non-negative: from tab 0 of 3 it gives (0 + 2) % 3 = 2.
         this.currentTab = (this.currentTab + this.tabs.size() - 1) % this.tabs.size();
      } else if (main.GameCanvas.isKeyPressed(6)) {
         this.currentTab = (this.currentTab + 1) % this.tabs.size();
      }
   }

   public final void paint(Graphics g) {
      main.GameFont font = main.GameCanvas.font;
      int lineHeight = font.getHeight();
      int x = 0;

      for (int index = 0; index < this.tabs.size(); index++) {
         String name = this.getTab(index).name;
         int tabWidth = font.getWidth(name) + 8;
         g.setColor(index == this.currentTab ? 0x8040A0 : 0x302040);
         g.fillRect(x, 0, tabWidth, lineHeight + 4);
         font.drawString(g, name, x + 4, 2, 0);
         x += tabWidth + 2;
      }

      int inputY = main.GameCanvas.screenHeight - Screen.commandBarHeight - lineHeight - 4;
      Vector lines = this.getTab(this.currentTab).lines;
      int y = inputY - lineHeight;

      // Newest lines are drawn from just above the input upward, stopping before they reach the
      // tab strip.
      for (int index = lines.size() - 1; index >= 0 && y > lineHeight + 4; index--) {
         font.drawString(g, (String)lines.elementAt(index), 2, y, 0);
         y -= lineHeight;
      }

      g.setColor(0xFFFFFF);
      g.fillRect(0, inputY, main.GameCanvas.screenWidth, lineHeight + 4);
      g.setColor(0);
      g.drawString(input.getText(), 2, inputY + 2, Graphics.TOP | Graphics.LEFT);
      super.paint(g);
   }

   public static void clearStatics() {
      instance = null;
      input = null;
   }

   static {
      Static.regClass(2);
      // Registers the class under 2 with Static and creates the input before any instance exists.
      initStatics();
   }

   public static void initStatics() {
      input = new TextInput();
   }
}
