/*
 * Opens KeyDispatcher's prompt titled "Mật khẩu", with null as its second argument.
 */
package unnamed;

public final class SetPasswordAction implements Action {
   public SetPasswordAction(HouseScene house) {
   }

   public final void perform() {
      KeyDispatcher.getInstance().ask("Mật khẩu", null);
   }
}
