package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The house areas' tile sheet and the version the server gave it (kept in the record
 * "avatarTileMap").
 */
public final class TileMap {
   public short version;
   public Image image;
}
