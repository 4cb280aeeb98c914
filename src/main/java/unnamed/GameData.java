package unnamed;

/**
 * Values the server sends with the player: the SMS registration keyword, its suffix, the short
 * code to send it to and the registration data.
 */
public final class GameData {
   private static GameData instance;
   public String keyword = "";
   public String suffix = "";
   public String shortCode = "";
   public String registrationData = "";

   public static GameData getInstance() {
      if (instance == null) {
         instance = new GameData();
      }

      return instance;
   }
}
