// The house functions of the stand-in game server: the house areas and who is in them, each
// player's house (tiles, furniture, password), the furniture catalogue, the tile definitions and
// the tile sheet, friends, visits, and the owner's edits, checked against prices and balances.
// A house's area is its owner's homeId; a player without a home (-1) has no house.
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.Opcodes;

class Houses {
   static final int WIDTH = 10;
   static final int HEIGHT = 9;
   // Tile ids below FLOOR_LIMIT are floor, the others wall; EDGE and DOOR are not for sale, and
   // DOOR, the sheet's last tile, marks the door run on the bottom row.
   static final int FLOOR_LIMIT = 3;
   static final short EDGE = 6;
   static final short DOOR = 7;
   static final short SHEET_VERSION = 1;
   static final String[] TILES = {"Gạch hoa", "Gạch xanh", "Sàn gỗ", "Tường trắng", "Tường hồng", "Tường gạch", "Viền", "Cửa"};
   // Prices in xu and in lượng by tile id; -1 is not for sale that way.
   static final int[][] TILE_PRICES = {{50, 1}, {80, -1}, {-1, 2}, {60, 1}, {90, -1}, {-1, 3}, {-1, -1}, {-1, -1}};
   // The furniture catalogue: "Group:Name", then id, placement (2 hangs on a wall), block type (the
   // cell code of its footprint), prices in xu and lượng, image offset x y and size, footprint x y.
   static final String[] NAMES = {"Bàn ghế:Bàn gỗ", "Bàn ghế:Sofa", "Bàn ghế:Thảm", "Cây cảnh:Chậu cây", "Trang trí:Tranh", "Trang trí:Đồng hồ"};
   static final int[][] CATALOG = {{1, 1, 0, 300, 3, 1, 4, 22, 18, 0, 0}, {2, 1, 0, 500, -1, 1, 2, 46, 20, 0, 0, 1, 0},
      {3, 1, 1, 120, 1, 1, 1, 22, 22, 0, 0}, {4, 1, 2, 150, 2, 5, 1, 14, 22, 0, 0}, {5, 2, 0, 200, 2, 3, -18, 18, 14}, {6, 2, 0, -1, 4, 6, -18, 12, 12}};
   static final Map<Integer, House> houses = new TreeMap<>();
   static final List<int[]> friends = new ArrayList<>();

   static class House {
      int owner;
      String password = "-";
      short[] tiles = new short[WIDTH * HEIGHT];
      // item id, x, y, direction
      List<int[]> items = new ArrayList<>();
      // The tile edit waiting for the owner's yes: index and tile pairs, and its price.
      int[] pending;
      int pendingXu;
      int pendingLuong;
   }

   // A house of walls over floor inside an edge, with a door run of two in the bottom row.
   static House house(int owner) {
      House h = houses.get(owner);
      if (h == null) {
         h = new House();
         h.owner = owner;
         for (int i = 0; i < h.tiles.length; i++) {
            int row = i / WIDTH;
            int col = i % WIDTH;
            boolean door = row == HEIGHT - 1 && (col == WIDTH / 2 - 1 || col == WIDTH / 2);
            boolean edge = row == 0 || row == HEIGHT - 1 || col == 0 || col == WIDTH - 1;
            h.tiles[i] = door ? DOOR : edge ? EDGE : row <= 2 ? (short)3 : 0;
         }
         houses.put(owner, h);
      }
      return h;
   }

   // world.txt lines: house OWNER PASSWORD TILES, item OWNER ITEM X Y DIRECTION, friend ID ID.
   static void load(String[] f) {
      if (f[0].equals("house")) {
         House h = house(Integer.parseInt(f[1]));
         h.password = f[2];
         String[] tiles = f[3].split(",");
         for (int i = 0; i < tiles.length; i++) {
            h.tiles[i] = Short.parseShort(tiles[i]);
         }
      } else if (f[0].equals("furniture")) {
         house(Integer.parseInt(f[1])).items.add(new int[] {Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]),
            Integer.parseInt(f[5])});
      } else if (f[0].equals("friend")) {
         friends.add(new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2])});
      }
   }

   static void save(PrintWriter out) {
      out.println("# house OWNER PASSWORD TILES; furniture OWNER ITEM X Y DIRECTION; friend ID ID");
      for (int[] f : friends) {
         out.println("friend " + f[0] + " " + f[1]);
      }
      for (House h : houses.values()) {
         StringBuilder tiles = new StringBuilder();
         for (short t : h.tiles) {
            tiles.append(tiles.length() > 0 ? "," : "").append(t);
         }
         out.println("house " + h.owner + " " + h.password + " " + tiles);
         for (int[] it : h.items) {
            out.println("furniture " + h.owner + " " + it[0] + " " + it[1] + " " + it[2] + " " + it[3]);
         }
      }
   }

   static int[] item(int id) {
      for (int[] it : CATALOG) {
         if (it[0] == id) {
            return it;
         }
      }
      return null;
   }

   static GameServer.Player player(int id) {
      for (GameServer.Player p : GameServer.players) {
         if (p.id == id) {
            return p;
         }
      }
      return null;
   }

   // The piece at the cell in the house (null for no house).
   static int[] findItem(House h, int id, int x, int y) {
      for (int[] it : h == null ? new ArrayList<int[]>() : h.items) {
         if (it[0] == id && it[1] == x && it[2] == y) {
            return it;
         }
      }
      return null;
   }

   static boolean forSale(int tile) {
      return tile >= 0 && tile < TILES.length && (TILE_PRICES[tile][0] != -1 || TILE_PRICES[tile][1] != -1);
   }

   // Answers a house request (the caller holds the server's lock); false for a type that is not one.
   static boolean handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
      GameServer.Player p = s.player;
      System.out.println(p.name + " sent house request " + type);
      switch (type) {
         case Opcodes.AREA: {
            int area = in.readInt();
            if (area < 0) {
               message(s, "Bạn chưa có nhà.");
               break;
            }
            p.areaId = area;
            List<GameServer.Player> there = new ArrayList<>();
            for (GameServer.Session x : GameServer.sessions) {
               if (x.player.areaId == area) {
                  there.add(x.player);
               }
            }
            s.send(Opcodes.AREA, o -> {
               o.writeByte(0);
               o.writeByte(area);
               o.writeShort(SHEET_VERSION);
               writePlayers(o, there);
            });
            break;
         }
         case Opcodes.TILE_MAP: {
            byte[] sheet = GameServer.tileSheet(TILES.length, 24);
            s.send(Opcodes.TILE_MAP, o -> {
               o.writeInt(sheet.length);
               o.write(sheet);
               o.writeShort(FLOOR_LIMIT);
            });
            break;
         }
         case Opcodes.TILE_DEFS:
            s.send(Opcodes.TILE_DEFS, o -> {
               o.writeByte(TILES.length);
               for (int i = 0; i < TILES.length; i++) {
                  o.writeUTF(TILES[i]);
                  o.writeInt(TILE_PRICES[i][0]);
                  o.writeInt(TILE_PRICES[i][1]);
               }
            });
            break;
         case Opcodes.FRIENDS: {
            int kind = in.readInt();
            List<GameServer.Player> list = new ArrayList<>();
            for (int[] f : friends) {
               if (f[0] == p.id || f[1] == p.id) {
                  list.add(player(f[0] == p.id ? f[1] : f[0]));
               }
            }
            s.send(kind == 0 ? Opcodes.FRIENDS : Opcodes.AREA, o -> {
               if (kind != 0) {
                  o.writeByte(1);
                  o.writeByte(0);
                  o.writeShort(0);
               }
               writePlayers(o, list);
            });
            break;
         }
         case Opcodes.VISIT: {
            GameServer.Player owner = player(in.readInt());
            if (owner == null || owner.homeId < 0) {
               message(s, "Không có nhà này.");
               break;
            }
            leave(s);
            s.house = owner.id;
            House h = house(owner.id);
            sendMoney(s);
            sendCatalog(s);
            s.send(Opcodes.VISIT, o -> {
               o.writeByte(owner.homeId);
               o.writeInt(owner.id);
               o.writeByte(WIDTH);
               o.writeShort(h.tiles.length);
               for (short t : h.tiles) {
                  o.writeShort(t);
               }
               o.writeByte(h.items.size());
               for (int[] it : h.items) {
                  writeItem(o, it);
               }
               writePlayers(o, inHouse(owner.id));
            });
            tellHouse(owner.id);
            break;
         }
         case Opcodes.LEAVE_HOUSE:
            in.readInt();
            leave(s);
            s.sendMap();
            break;
         case Opcodes.KICK: {
            int id = in.readInt();
            for (GameServer.Session x : own(s) == null ? new ArrayList<GameServer.Session>() : GameServer.sessions) {
               if (x.player.id == id && x != s && x.house == s.house) {
                  leave(x);
                  x.sendMap();
                  message(x, "Chủ nhà đã mời bạn ra khỏi nhà.");
               }
            }
            break;
         }
         case Opcodes.PASSWORD: {
            String password = in.readUTF().trim().replace(' ', '_');
            House h = own(s);
            if (h != null) {
               h.password = password.isEmpty() ? "-" : password;
               GameServer.save();
               message(s, "Đã đặt mật khẩu.");
            }
            break;
         }
         case Opcodes.MOVE_ITEM: {
            int id = in.readShort();
            int[] it = findItem(own(s), id, in.readByte(), in.readByte());
            int x = in.readByte();
            int y = in.readByte();
            int direction = in.readByte();
            if (it != null && x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT) {
               it[1] = x;
               it[2] = y;
               it[3] = direction & 1;
               GameServer.save();
            }
            break;
         }
         case Opcodes.BUY_ITEM: {
            int[] it = item(in.readShort());
            int x = in.readByte();
            int y = in.readByte();
            int currency = in.readByte();
            House h = own(s);
            int price = it == null ? -1 : it[2 + currency];
            int purse = currency == 1 ? 0 : 2;
            if (h == null || it == null || it[1] == 0 || price <= 0 || x < 0 || x >= WIDTH || y < 0 || y >= HEIGHT) {
               message(s, "Không mua được vật phẩm này.");
            } else if (p.money[purse] < price) {
               message(s, "Bạn không đủ tiền.");
            } else {
               p.money[purse] -= price;
               int[] placed = {it[0], x, y, 0};
               h.items.add(placed);
               GameServer.save();
               sendMoney(s);
               s.send(Opcodes.BUY_ITEM, o -> writeItem(o, placed));
            }
            break;
         }
         case Opcodes.SELL_ITEM: {
            House h = own(s);
            int[] sold = findItem(h, in.readShort(), in.readByte(), in.readByte());
            if (sold == null) {
               message(s, "Không có vật phẩm này.");
               break;
            }
            // A sale refunds half the first price in xu, or else half the second in lượng.
            int[] it = item(sold[0]);
            if (it[3] > 0) {
               p.money[0] += it[3] / 2;
            } else {
               p.money[2] += it[4] / 2;
            }
            h.items.remove(sold);
            GameServer.save();
            sendMoney(s);
            s.send(Opcodes.SELL_ITEM, o -> writeItem(o, sold));
            break;
         }
         case Opcodes.EDIT_TILES: {
            House h = own(s);
            int[] cells = new int[in.readShort() * 2];
            int xu = 0;
            int luong = 0;
            boolean allowed = h != null;
            for (int i = 0; i < cells.length; i += 2) {
               int index = cells[i] = in.readShort();
               int tile = cells[i + 1] = in.readShort();
               // A tile for sale may be swapped for another of its kind (floor or wall) only.
               if (!allowed || index < 0 || index >= h.tiles.length || !forSale(h.tiles[index]) || !forSale(tile)
                  || h.tiles[index] < FLOOR_LIMIT != tile < FLOOR_LIMIT) {
                  allowed = false;
               } else if (TILE_PRICES[tile][0] > 0) {
                  xu += TILE_PRICES[tile][0];
               } else {
                  luong += TILE_PRICES[tile][1];
               }
            }
            if (!allowed) {
               result(s, 2, "Không sửa được ô này.");
            } else {
               h.pending = cells;
               h.pendingXu = xu;
               h.pendingLuong = luong;
               result(s, 0, "Hết " + (xu > 0 ? xu + " xu" : "") + (xu > 0 && luong > 0 ? ", " : "") + (luong > 0 ? luong + " lượng" : "")
                  + ". Đồng ý?");
            }
            break;
         }
         case Opcodes.CONFIRM_TILES: {
            boolean yes = in.readInt() == 1;
            House h = own(s);
            if (h == null || h.pending == null) {
               break;
            }
            if (!yes) {
               result(s, 2, "Đã hủy.");
            } else if (p.money[0] < h.pendingXu || p.money[2] < h.pendingLuong) {
               result(s, 2, "Bạn không đủ tiền.");
            } else {
               p.money[0] -= h.pendingXu;
               p.money[2] -= h.pendingLuong;
               for (int i = 0; i < h.pending.length; i += 2) {
                  h.tiles[h.pending[i]] = (short)h.pending[i + 1];
               }
               GameServer.save();
               sendMoney(s);
               result(s, 1, "Đã lưu nhà.");
            }
            h.pending = null;
            break;
         }
         default:
            return false;
      }
      return true;
   }

   // The player's own house while they are in it, else null (an edit by anyone else is ignored).
   static House own(GameServer.Session s) {
      if (s.house != s.player.id) {
         System.out.println(s.player.name + ": not in their own house");
         return null;
      }
      return house(s.house);
   }

   // Takes the player out of any house, telling the others there.
   static void leave(GameServer.Session s) {
      int was = s.house;
      s.house = 0;
      if (was != 0) {
         tellHouse(was);
      }
   }

   static List<GameServer.Player> inHouse(int owner) {
      List<GameServer.Player> list = new ArrayList<>();
      for (GameServer.Session x : GameServer.sessions) {
         if (x.house == owner) {
            list.add(x.player);
         }
      }
      return list;
   }

   // Sends everyone in the house the players in it.
   static void tellHouse(int owner) {
      List<GameServer.Player> list = inHouse(owner);
      for (GameServer.Player q : list) {
         q.session.send(Opcodes.HOUSE_PLAYERS, o -> writePlayers(o, list));
      }
   }

   // Each player with the area of their house, standing at the door (the middle of the run).
   static void writePlayers(DataOutputStream o, List<GameServer.Player> list) throws IOException {
      o.writeByte(list.size());
      for (GameServer.Player q : list) {
         o.writeInt(q.id);
         o.writeUTF(q.name);
         o.writeByte(q.gender);
         o.writeByte(q.homeId);
         o.writeShort(WIDTH / 2 * 24);
         o.writeShort(HEIGHT * 24 - 30);
      }
   }

   static void writeItem(DataOutputStream o, int[] it) throws IOException {
      o.writeShort(it[0]);
      o.writeByte(it[1]);
      o.writeByte(it[2]);
      o.writeByte(it[3]);
   }

   static void sendCatalog(GameServer.Session s) {
      s.send(Opcodes.CATALOG, o -> {
         o.writeByte(CATALOG.length);
         for (int i = 0; i < CATALOG.length; i++) {
            int[] it = CATALOG[i];
            o.writeShort(it[0]);
            o.writeUTF(NAMES[i]);
            o.writeByte(it[1]);
            o.writeByte(it[2]);
            o.writeInt(it[3]);
            o.writeInt(it[4]);
            for (int j = 5; j < it.length; j++) {
               o.writeByte(it[j]);
               // the number of footprint cells comes after the image size
               if (j == 8) {
                  o.writeByte((it.length - 9) / 2);
               }
            }
         }
      });
   }

   static void sendMoney(GameServer.Session s) {
      s.send(Opcodes.MONEY, o -> {
         for (int m : s.player.money) {
            o.writeInt(m);
         }
      });
   }

   static void result(GameServer.Session s, int result, String text) {
      s.send(Opcodes.EDIT_TILES, o -> {
         o.writeShort(result);
         o.writeUTF(text);
      });
   }

   static void message(GameServer.Session s, String text) {
      s.send(Opcodes.MESSAGE, o -> o.writeUTF(text));
   }
}
