package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A player: the local one (GameMidlet.player), a visitor or a friend.
 */
public final class Player extends Avatar {
   public byte areaId = -1;
   public byte homeId = -1;
   public int startX;
   public int startY;
   public int moveState;
   public int facing;
   public boolean busy;
   public int[] money = new int[3];
   // The special item (part type -1) once it is kept apart; -1 for none.
   public short specialItemId = -1;

   // Walks with the held arrow keys over open cells of the map.
   public final void handleInput() {
      if (this.busy) {
         return;
      }

      int stepX = KeyState.held[4] ? -4 : KeyState.held[6] ? 4 : 0;
      int stepY = KeyState.held[2] ? -4 : KeyState.held[8] ? 4 : 0;
      if (stepX < 0) {
         this.facing = FACING_LEFT;
      } else if (stepX > 0) {
         this.facing = 0;
      }

      this.moveState = stepX != 0 || stepY != 0 ? 1 : 0;
      if (World.isOpen(this.x + stepX, this.y + stepY)) {
         this.x += stepX;
         this.y += stepY;
      }
   }

   // A player on the bus is not drawn.
   public final void paint(Graphics g) {
      if (!this.busy) {
         super.paint(g);
      }
   }

   public final void setMoveState(byte state) {
      this.moveState = state;
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final void updateMoney(int amount) {
      this.money[0] = amount;
   }

   public final void updateCoins(int amount) {
      this.money[2] = amount;
   }

   public final void setState(int state) {
      this.state = state;
   }

   public final void setSpecialItem(short itemId) {
      this.specialItemId = itemId;
   }

   // Keeps the worn special item's id apart; the part stays worn.
   public final void applySpecialItem() {
      WornItem part = ItemData.findPart(-1, this.parts);
      if (part != null) {
         this.specialItemId = part.itemId;
      }
   }
}
