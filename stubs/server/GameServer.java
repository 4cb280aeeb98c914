// Stand-in for the game server, which can't be had: a plain Java program that listens on
// 127.0.0.1 and answers the client's requests from the small text file beside it (world.txt).
// Each connection takes the first player of the file who is not online. Console: say NAME TEXT.
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import unnamed.DataBuffer;
import unnamed.Opcodes;

public class GameServer {
   static final int MAP_WIDTH = 16;
   static final int MAP_HEIGHT = 12;
   static final List<Player> players = new ArrayList<>();
   static final List<Session> sessions = new ArrayList<>();
   static String[] sms = {"GAME", "DK", "8055"};
   static File dataFile;

   public static void main(String[] args) throws Exception {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 19190;
      dataFile = new File(args.length > 1 ? args[1] : "stubs/server/world.txt");
      load();
      ServerSocket server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
      System.out.println("Game server on 127.0.0.1:" + port);
      Thread console = new Thread(GameServer::console);
      console.setDaemon(true);
      console.start();
      while (true) {
         Socket socket = server.accept();
         new Thread(new Session(socket)).start();
      }
   }

   static class Player {
      int id;
      String name;
      int gender;
      int[] money = new int[3];
      int homeId;
      int areaId;
      List<Short> parts = new ArrayList<>();
      Session session;
   }

   static synchronized void load() throws IOException {
      try (BufferedReader in = new BufferedReader(new FileReader(dataFile))) {
         for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.trim().split(" +");
            if (f[0].equals("sms")) {
               sms = new String[] {f[1], f[2], f[3]};
            } else if (f[0].equals("player")) {
               Player p = new Player();
               p.id = Integer.parseInt(f[1]);
               p.name = f[2];
               p.gender = Integer.parseInt(f[3]);
               for (int i = 0; i < 3; i++) {
                  p.money[i] = Integer.parseInt(f[4 + i]);
               }
               p.homeId = Integer.parseInt(f[7]);
               p.areaId = Integer.parseInt(f[8]);
               for (String part : f[9].split(",")) {
                  p.parts.add(Short.parseShort(part));
               }
               players.add(p);
            } else if (f[0].equals("item") || f[0].equals("shop")) {
               Shop.load(line);
            } else {
               Houses.load(f);
            }
         }
      }
   }

   static synchronized void save() {
      try (PrintWriter out = new PrintWriter(new FileWriter(dataFile))) {
         out.println("# Data of the stand-in game server; it rewrites this file when something changes.");
         out.println("sms " + String.join(" ", sms));
         for (Player p : players) {
            StringBuilder parts = new StringBuilder();
            for (short part : p.parts) {
               parts.append(parts.length() > 0 ? "," : "").append(part);
            }
            out.println("player " + p.id + " " + p.name + " " + p.gender + " " + p.money[0] + " " + p.money[1] + " "
               + p.money[2] + " " + p.homeId + " " + p.areaId + " " + parts);
         }
         Shop.save(out);
         Houses.save(out);
      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }

   static Player findPlayer(String name) {
      for (Player p : players) {
         if (p.name.equalsIgnoreCase(name)) {
            return p;
         }
      }
      return null;
   }

   // Console: "say NAME TEXT" sends NAME a private message from the server.
   static void console() {
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      try {
         for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.trim().split(" ", 3);
            Player p = f.length == 3 && f[0].equals("say") ? findPlayer(f[1]) : null;
            if (p != null && p.session != null) {
               p.session.send(Opcodes.PRIVATE_CHAT, out -> {
                  out.writeUTF("Server");
                  out.writeUTF(f[2]);
               });
               System.out.println("sent to " + p.name);
            } else {
               System.out.println("usage: say NAME TEXT (NAME online)");
            }
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }

   // A tile sheet of plain placeholder tiles: one column of size x size squares, one shade each.
   static byte[] tileSheet(int count, int size) throws IOException {
      BufferedImage image = new BufferedImage(size, size * count, BufferedImage.TYPE_INT_RGB);
      Graphics g = image.getGraphics();
      for (int i = 0; i < count; i++) {
         g.setColor(new Color(Color.HSBtoRGB(i / (float)count, 0.3f, 0.7f)));
         g.fillRect(0, i * size, size, size);
         g.setColor(Color.DARK_GRAY);
         g.drawRect(0, i * size, size - 1, size - 1);
      }
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(image, "png", png);
      return png.toByteArray();
   }

   interface Body {
      void write(DataOutputStream out) throws IOException;
   }

   static class Session implements Runnable {
      final Socket socket;
      DataOutputStream out;
      Player player;
      // The owner id of the house the player is in; 0 on the map.
      int house;

      Session(Socket socket) {
         this.socket = socket;
      }

      synchronized void send(byte type, Body body) {
         DataBuffer message = new DataBuffer(type);
         try {
            body.write(message.getOutput());
            byte[] bytes = message.toByteArray();
            out.writeByte(type);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
         } catch (IOException ex) {
            System.out.println("send failed: " + ex);
         }
      }

      public void run() {
         try {
            out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            synchronized (GameServer.class) {
               for (Player p : players) {
                  if (p.session == null) {
                     player = p;
                     break;
                  }
               }
               if (player == null) {
                  socket.close();
                  return;
               }
               player.session = this;
               sessions.add(this);
            }
            System.out.println(player.name + " connected");
            sendPlayer();
            sendMap();
            while (true) {
               byte type = in.readByte();
               byte[] body = new byte[in.readInt()];
               in.readFully(body);
               DataBuffer message = new DataBuffer(type, body);
               handle(type, message.getInput());
            }
         } catch (IOException ex) {
            // the client left
         } finally {
            synchronized (GameServer.class) {
               sessions.remove(this);
               if (player != null) {
                  Houses.leave(this);
                  player.areaId = -1;
                  player.session = null;
                  System.out.println(player.name + " left");
               }
            }
         }
      }

      void handle(byte type, DataInputStream in) throws IOException {
         switch (type) {
            case Opcodes.CHAT: {
               String text = in.readUTF();
               System.out.println(player.name + " (room): " + text);
               for (Session s : roomMates()) {
                  s.send(Opcodes.CHAT, o -> {
                     o.writeUTF(player.name);
                     o.writeUTF(text);
                  });
               }
               break;
            }
            case Opcodes.PRIVATE_CHAT: {
               String to = in.readUTF();
               String text = in.readUTF();
               System.out.println(player.name + " to " + to + ": " + text);
               Player target = findPlayer(to);
               if (target != null && target.session != null) {
                  target.session.send(Opcodes.PRIVATE_CHAT, o -> {
                     o.writeUTF(player.name);
                     o.writeUTF(text);
                  });
               }
               break;
            }
            case Opcodes.SHOP_MENU:
            case Opcodes.SLOT:
            case Opcodes.SHOP_BUY:
            case Opcodes.PROFILE:
               Shop.handle(this, type, in);
               break;
            default:
               synchronized (GameServer.class) {
                  if (!Houses.handle(this, type, in)) {
                     System.out.println(player.name + " sent type " + type);
                  }
               }
         }
      }

      // The players in the same room as this one, this one included.
      List<Session> roomMates() {
         synchronized (GameServer.class) {
            List<Session> mates = new ArrayList<>();
            for (Session s : sessions) {
               if (s.room() == room()) {
                  mates.add(s);
               }
            }
            return mates;
         }
      }

      // The room: 0 is the map, else the house the player is in.
      int room() {
         return house;
      }

      void sendPlayer() {
         send(Opcodes.PLAYER, o -> {
            o.writeInt(player.id);
            o.writeUTF(player.name);
            o.writeByte(player.gender);
            for (int m : player.money) {
               o.writeInt(m);
            }
            o.writeByte(player.homeId);
            o.writeByte(player.areaId);
            o.writeByte(player.parts.size());
            for (short part : player.parts) {
               o.writeShort(part);
            }
            o.writeUTF(sms[0]);
            o.writeUTF(sms[1]);
            o.writeUTF(sms[2]);
            o.writeUTF(player.name);
         });
      }

      // The map: grass (tile 0) inside a border of trees (tile 1, blocked).
      void sendMap() throws IOException {
         byte[] sheet = tileSheet(4, 24);
         send(Opcodes.MAP, o -> {
            o.writeByte(MAP_WIDTH);
            o.writeByte(MAP_HEIGHT);
            for (int row = 0; row < MAP_HEIGHT; row++) {
               for (int col = 0; col < MAP_WIDTH; col++) {
                  boolean border = row == 0 || col == 0 || row == MAP_HEIGHT - 1 || col == MAP_WIDTH - 1;
                  o.writeShort(border ? 1 : 0);
                  o.writeByte(border ? 48 : 39);
               }
            }
            // the start, which is the bus stop: on the row above the bottom one
            o.writeShort(MAP_WIDTH * 12);
            o.writeShort((MAP_HEIGHT - 1) * 24 - 5);
            o.writeInt(sheet.length);
            o.write(sheet);
         });
      }
   }
}
