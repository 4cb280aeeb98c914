package unnamed;

/**
 * A furniture group: the strip of its pieces.
 */
public final class CategoryAction implements Action {
   private final HouseScene house;
   private final String group;

   public CategoryAction(HouseScene house, String group) {
      this.house = house;
      this.group = group;
   }

   public final void perform() {
      HouseScene.showSearchResults(this.house, this.group);
   }
}
