/*
 * Opens the friends list from the house through the scene's showNeighbors.
 */
package unnamed;

public final class VisitFriendAction implements Action {
   private final HouseScene house;

   public VisitFriendAction(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      this.house.showNeighbors();
   }
}
