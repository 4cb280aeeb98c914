/*
 * Performing it opens the house scene's main menu.
 */
package unnamed;

public final class MenuAction implements Action {
   private final HouseScene house;

   public MenuAction(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      this.house.showMainMenu();
   }
}
