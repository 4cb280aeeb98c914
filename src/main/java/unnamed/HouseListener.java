package unnamed;

import java.util.Vector;

/**
 * What the message handler (the server's answers) and the chat line call on the house screen.
 */
public interface HouseListener {
   void handleResponse(int type, int area, short tileMapVersion, Vector players);

   void saveTileMap(byte[] data, int floorLimit);

   void loadHouse(byte houseType, int ownerId, short[] tiles, byte width, Vector items, Vector players);

   void setTileDefs(FurnitureDef[] tileDefs);

   void showResult(short result, String message);

   void addItem(Furniture furniture);

   void removeItem(Furniture furniture);

   void showNeighbors();

   void sendMessage(String message);
}
