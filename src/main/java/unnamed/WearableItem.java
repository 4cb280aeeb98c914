package unnamed;

public class WearableItem {
   // 0 fits both, otherwise the avatar's gender (1 or 2).
   public byte gender;
}
