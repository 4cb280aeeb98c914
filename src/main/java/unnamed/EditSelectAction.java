package unnamed;

/**
 * "Chọn" while editing furniture: the menu of the piece at the cursor.
 */
public final class EditSelectAction implements Action {
   private final HouseScene house;

   public EditSelectAction(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      this.house.showItemMenu();
   }
}
