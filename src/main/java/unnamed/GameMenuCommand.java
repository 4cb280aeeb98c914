/*
 * One action class serves both the game menu and its entries: the entry code given at construction
 * decides what perform does. The MENU code builds a popup of five entries. Three of them are new
 * instances of this class with CHAT, SHOP or HOUSE, so picking one calls perform again with that
 * code.
 */
package unnamed;

import java.util.Vector;

/**
 * The game menu behind GameScreen's "Menu", and its entries that open a screen.
 */
public final class GameMenuCommand implements Action {
   static final int MENU = 0;
   static final int CHAT = 1;
   static final int SHOP = 2;
   static final int HOUSE = 3;
   private final int entry;

   GameMenuCommand(int entry) {
      this.entry = entry;
   }

   public final void perform() {
      if (this.entry == CHAT) {
         ChatScreen.getInstance().open();
      } else if (this.entry == SHOP) {
         // The shop menu comes from the server, so the request goes out and the loading indicator
         // shows meanwhile.
         Messenger.getInstance().send(Opcodes.SHOP_MENU, 0);
         main.GameCanvas.showLoading();
      } else if (this.entry == HOUSE) {
         // The house area of the player's home.
         HouseScene.getInstance().setMode(main.GameMidlet.player.homeId);
      } else {
         GameData data = GameData.getInstance();
         Vector items = new Vector();
         items.addElement(new MenuItem("Khu nhà", new GameMenuCommand(HOUSE)));
         items.addElement(new MenuItem("Chat", new GameMenuCommand(CHAT)));
         items.addElement(new MenuItem("Cửa hàng", new GameMenuCommand(SHOP)));
         items.addElement(new MenuItem("Xem giờ", new ClockCommand()));
         // The registration entry takes the keyword, suffix and short code as they are when the
         // menu is built.
         items.addElement(new MenuItem("Đăng ký", new RegistrationSender(data.keyword, data.suffix, data.shortCode)));
         main.GameCanvas.menu.show(items, 0);
      }
   }
}
