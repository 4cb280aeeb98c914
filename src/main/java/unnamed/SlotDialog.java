package unnamed;

import java.util.Vector;

/**
 * The server's menu (the shop's): a column of the labels it sends at the place it gives;
 * choosing an entry reports its index for the menu's slot. command shows the menu again.
 */
public final class SlotDialog implements Action {
   private static SlotDialog instance;
   // The slot whose menu is being answered; -1 once the shop has closed.
   public static int activeSlot = -1;
   public MenuItem command = new MenuItem("Menu", this);
   private Vector entries = new Vector();
   private int left;
   private int top;

   public static SlotDialog getInstance() {
      if (instance == null) {
         instance = new SlotDialog();
      }

      return instance;
   }

   public final void reset() {
      this.entries = new Vector();
   }

   // type is the dialog's kind: the server has one, a list.
   public final void open(byte type, byte slotID, short left, short top, Vector items) {
      activeSlot = slotID;
      this.left = left;
      this.top = top;
      for (int index = 0; index < items.size(); index++) {
         this.entries.addElement(new MenuItem((String)items.elementAt(index), new SlotChoiceCommand(slotID, index)));
      }

      this.perform();
   }

   public final void perform() {
      main.GameCanvas.menu.show(this.entries, 0);
      main.GameCanvas.menu.setPosition(this.left, this.top);
   }
}
