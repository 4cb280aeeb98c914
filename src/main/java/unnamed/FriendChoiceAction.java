package unnamed;

/**
 * "Chọn" on the friends list: leaves the list, as "Đóng" does, then enters the friend's area and
 * visits their house.
 */
public final class FriendChoiceAction implements Action {
   public FriendChoiceAction(HouseScene house) {
   }

   public final void perform() {
      Player friend = FriendListScreen.getInstance().getSelected();
      FriendListScreen.getInstance().closeAction.perform();
      GameScreen.pendingVisitId = friend.id;
      GameScreen.getInstance().leaveFor(friend.areaId);
   }
}
