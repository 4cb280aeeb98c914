package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.microemu.app.Headless;

/**
 * Starts the program once, as the emulator does (GameMidlet from a JAD whose Game-Server points
 * at this test's own socket), and plays the server's side of the connection.
 */
final class Game {
   interface Body {
      void write(DataOutputStream out) throws IOException;
   }

   interface Condition {
      boolean holds();
   }

   private static ServerSocket server;
   private static Socket socket;
   private static DataInputStream in;
   private static DataOutputStream out;

   static synchronized void start() throws Exception {
      if (server == null) {
         server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
         File jad = File.createTempFile("client", ".jad");
         jad.deleteOnExit();
         FileWriter writer = new FileWriter(jad);
         writer.write("MIDlet-1: Game,,main.GameMidlet\nMIDlet-Name: Game\nMIDlet-Vendor: Game\nMIDlet-Version: 1.0\n"
            + "Game-Server: socket://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "\n");
         writer.close();
         System.setProperty("java.awt.headless", "true");
         Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad.getPath(), "main.GameMidlet"});
         accept();
      }
   }

   // Takes the client's next connection and sends it the player and the map.
   static void accept() throws Exception {
      server.setSoTimeout(10000);
      socket = server.accept();
      socket.setSoTimeout(5000);
      in = new DataInputStream(socket.getInputStream());
      out = new DataOutputStream(socket.getOutputStream());
      send(Opcodes.PLAYER, o -> {
         o.writeInt(7);
         o.writeUTF("Minh");
         o.writeByte(1);
         o.writeInt(5000);
         o.writeInt(0);
         o.writeInt(30);
         o.writeByte(1);
         o.writeByte(-1);
         o.writeByte(1);
         o.writeShort(101);
         o.writeUTF("GAME");
         o.writeUTF("DK");
         o.writeUTF("8055");
         o.writeUTF("Minh");
      });
      sendMap();
   }

   // Sends the 6 x 5 map and waits until the map screen shows it.
   static void sendMap() throws Exception {
      sendMap(false);
   }

   // byBus: the player comes back from the house area, which the bus's arrival shows.
   static void sendMap(boolean byBus) throws Exception {
      GameScreen.onMap = !byBus;
      int tick = main.GameCanvas.tick;
      send(Opcodes.MAP, o -> {
         o.writeByte(6);
         o.writeByte(5);
         for (int index = 0; index < 30; index++) {
            boolean border = index < 6 || index >= 24 || index % 6 == 0 || index % 6 == 5;
            o.writeShort(border ? 1 : 0);
            o.writeByte(border ? 48 : 39);
         }
         o.writeShort(36);
         o.writeShort(36);
         byte[] sheet = blankPng();
         o.writeInt(sheet.length);
         o.write(sheet);
      });
      waitFor(() -> main.GameCanvas.tick > tick + 1 && main.GameCanvas.currentScreen == GameScreen.getInstance());
   }

   static void disconnect() throws IOException {
      socket.close();
   }

   static void send(byte type, Body body) throws IOException {
      DataBuffer message = new DataBuffer(type);
      body.write(message.getOutput());
      byte[] bytes = message.toByteArray();
      out.writeByte(type);
      out.writeInt(bytes.length);
      out.write(bytes);
      out.flush();
   }

   // The next message the client sends.
   static DataBuffer receive() throws IOException {
      byte type = in.readByte();
      byte[] body = new byte[in.readInt()];
      in.readFully(body);
      return new DataBuffer(type, body);
   }

   static void waitFor(Condition condition) throws InterruptedException {
      for (int tries = 0; tries < 200; tries++) {
         try {
            if (condition.holds()) {
               return;
            }
         } catch (RuntimeException notYet) {
         }

         Thread.sleep(25);
      }

      throw new AssertionError("timed out");
   }

   // Presses a key for one tick of the game loop.
   static void press(int key) throws InterruptedException {
      int tick = main.GameCanvas.tick;
      KeyState.press(key);
      waitFor(() -> main.GameCanvas.tick > tick + 1);
      KeyState.release(key);
   }

   // A 24 x 48 PNG of two frames: the smallest sheet the map accepts.
   static byte[] blankPng() throws IOException {
      java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(24, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
      java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
      javax.imageio.ImageIO.write(image, "png", png);
      return png.toByteArray();
   }
}
