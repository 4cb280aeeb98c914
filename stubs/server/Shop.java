// Stand-in for the game server's shop: the item templates and the shop's menu ("item" and "shop"
// lines of world.txt), the answers to the menu, and purchases checked against the balance they
// are paid from, which change the buyer's worn parts.
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import unnamed.Opcodes;

class Shop {
   // The slot of the shop's menu, which the client reports its choice for.
   static final int SLOT = 1;
   static final List<Item> items = new ArrayList<>();
   static final List<String[]> shops = new ArrayList<>();

   static class Item {
      short id;
      int parent;
      int gender;
      int[] prices = new int[2];
      int shop;
      int part;
      String name;
      String description;
   }

   // "item ID PARENT GENDER XU LUONG SHOP PART NAME|DESCRIPTION" or "shop TYPE LABEL"
   static void load(String line) {
      String[] f = line.trim().split(" +", 9);
      if (f[0].equals("item")) {
         Item item = new Item();
         item.id = Short.parseShort(f[1]);
         item.parent = Integer.parseInt(f[2]);
         item.gender = Integer.parseInt(f[3]);
         item.prices[0] = Integer.parseInt(f[4]);
         item.prices[1] = Integer.parseInt(f[5]);
         item.shop = Integer.parseInt(f[6]);
         item.part = Integer.parseInt(f[7]);
         String[] text = f[8].split("\\|", 2);
         item.name = text[0];
         item.description = text[1];
         items.add(item);
      } else if (f[0].equals("shop")) {
         shops.add(line.trim().split(" +", 3));
      }
   }

   static void save(PrintWriter out) {
      out.println("# item ID PARENT GENDER XU LUONG SHOP PART NAME|DESCRIPTION (PARENT: index of the parent item line,");
      out.println("# -1 none, -2 never sold nor worn; GENDER 0 fits both; price 0: not sold for it); shop TYPE LABEL");
      for (Item i : items) {
         out.println("item " + i.id + " " + i.parent + " " + i.gender + " " + i.prices[0] + " " + i.prices[1] + " " + i.shop + " "
            + i.part + " " + i.name + "|" + i.description);
      }
      for (String[] shop : shops) {
         out.println("shop " + shop[1] + " " + shop[2]);
      }
   }

   static Item find(short id) {
      for (Item item : items) {
         if (item.id == id) {
            return item;
         }
      }
      return null;
   }

   static void handle(GameServer.Session s, byte type, DataInputStream in) throws IOException {
      GameServer.Player p = s.player;
      if (type == Opcodes.SHOP_MENU) {
         sendItems(s);
         s.send(Opcodes.SHOP_MENU, o -> {
            o.writeByte(0);
            o.writeByte(SLOT);
            o.writeShort(8);
            o.writeShort(40);
            o.writeByte(shops.size() + 1);
            for (String[] shop : shops) {
               o.writeUTF(shop[2]);
            }
            o.writeUTF("Thoát");
         });
      } else if (type == Opcodes.SLOT) {
         int slot = in.readByte();
         int choice = in.readByte();
         System.out.println(p.name + (choice == -1 ? " closed the shop of slot " + slot : " chose " + choice + " in slot " + slot));
         if (slot == SLOT && choice >= 0 && choice < shops.size()) {
            s.send(Opcodes.SHOP_OPEN, o -> {
               o.writeByte(slot);
               o.writeByte(Integer.parseInt(shops.get(choice)[1]));
            });
         } else if (slot == SLOT && choice == shops.size()) {
            s.sendMap();
         }
      } else if (type == Opcodes.SHOP_BUY) {
         buy(s, in.readShort(), in.readByte());
      } else if (type == Opcodes.PROFILE) {
         System.out.println("player " + in.readInt() + " keeps special item " + in.readShort());
      }
   }

   static void sendItems(GameServer.Session s) {
      s.send(Opcodes.ITEMS, o -> {
         o.writeShort(items.size());
         for (Item i : items) {
            o.writeShort(i.id);
            o.writeShort(i.parent);
            o.writeByte(i.gender);
            o.writeInt(i.prices[0]);
            o.writeInt(i.prices[1]);
            o.writeByte(i.shop);
            o.writeByte(i.part);
            o.writeUTF(i.name);
            o.writeUTF(i.description);
         }
      });
   }

   // Mode 1 pays the first price from the xu, mode 2 the second from the lượng (money[2]).
   static void buy(GameServer.Session s, short id, int mode) {
      GameServer.Player p = s.player;
      Item item = find(id);
      String currency = mode == 1 ? "xu" : "lượng";
      int account = mode == 1 ? 0 : 2;
      int price = item == null || mode < 1 || mode > 2 ? 0 : item.prices[mode - 1];
      String refusal = price <= 0 ? "Món này không bán bằng " + currency + "."
         : p.money[account] < price ? "Bạn không đủ " + currency + " để mua món này." : null;
      System.out.println(p.name + " buys " + id + " for " + price + " " + currency + (refusal == null ? "" : ": refused"));
      if (refusal != null) {
         s.send(Opcodes.MESSAGE, o -> o.writeUTF(refusal));
         return;
      }
      synchronized (GameServer.class) {
         p.money[account] -= price;
         if (item.parent != -2) {
            int index = 0;
            while (index < p.parts.size() && (find(p.parts.get(index)) == null || find(p.parts.get(index)).part != item.part)) {
               index++;
            }
            if (index < p.parts.size()) {
               p.parts.set(index, id);
            } else {
               p.parts.add(id);
            }
         }
         GameServer.save();
      }
      s.send(Opcodes.SHOP_BUY, o -> {
         o.writeShort(id);
         o.writeInt(p.money[account]);
         o.writeByte(mode);
         o.writeUTF("Bạn đã mua " + item.name + ".");
      });
   }
}
