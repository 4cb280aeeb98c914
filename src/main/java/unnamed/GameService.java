package unnamed;

public final class GameService extends ServiceClient {
   private static GameService instance;

   public static GameService getInstance() {
      if (instance == null) {
         instance = new GameService();
      }

      return instance;
   }
}
