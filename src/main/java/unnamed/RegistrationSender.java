/*
 * Action that shows a fixed message, then sends the account name, its suffix and the pending
 * registration data as one text to a stored target, and finally clears that data.
 */
package unnamed;

public final class RegistrationSender
    implements Action
{

    RegistrationSender(String accountName, String accountSuffix, String target)
    {
        this.accountName = accountName;
        this.accountSuffix = accountSuffix;
        this.target = target;
    }

    public final void perform()
    {
        main.GameCanvas.showMessage("\u0110\343 g\u1EEDi th\364ng tin \u0111\u0103ng k\375. Xin tho\341t game v\340 ch\u1EDD gi\342y l\341t.");
        // Name and suffix are joined with no gap and one space precedes the data: "abc", "12", "x"
        // gives "abc12 x".
        MessageSender.getInstance().send((new StringBuffer()).append(accountName).append(accountSuffix).append(" ").append(GameData.getInstance().registrationData).toString(), target);
        // Cleared after sending, so a second perform sends only the name, suffix and trailing
        // space.
        GameData.getInstance().registrationData = "";
    }

    private final String accountName;
    private final String accountSuffix;
    private final String target;
}
