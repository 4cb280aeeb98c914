package unnamed;

/**
 * "Đuổi": lists the visitors to send out.
 */
public final class KickAction implements Action {
   private final HouseScene house;

   public KickAction(HouseScene house) {
      this.house = house;
   }

   public final void perform() {
      this.house.showVisitMenu();
   }
}
