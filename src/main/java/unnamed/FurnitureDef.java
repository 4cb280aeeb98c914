package unnamed;

/**
 * A tile definition, indexed by tile id: its name and its prices (-1: not for sale that way).
 */
public final class FurnitureDef {
   public String name;
   public int primaryPrice;
   public int secondaryPrice;
}
