/*
 * connect opens the streams and starts one reader thread. That thread frames incoming messages as
 * a type byte, an int length and the body, and queues them in inbox. poll takes them out in
 * arrival order. Each instance builds its own outgoing message, so beginMessage must come before
 * getOutput and send.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection to the game server. Senders build a message with beginMessage, write its body
 * to getOutput() and send it; run() is the one reader thread, which queues each incoming message
 * for the game loop (poll).
 */
public class ServiceClient implements Runnable {
   public static boolean connected;
   /**
    * Set by the reader thread when a read fails, or by send when a write fails.
    */
   public static boolean closed;
   private static StreamConnection connection;
   private static DataOutputStream socketOut;
   private static DataInputStream socketIn;
   private static final Vector inbox = new Vector();
   /**
    * Each sender instance has its own buffer, so subclasses such as ProfileSync build messages
    * apart from the others.
    */
   private DataBuffer message;

   public static boolean connect(String url) {
      try {
         connection = (StreamConnection)Connector.open(url);
         socketOut = connection.openDataOutputStream();
         socketIn = connection.openDataInputStream();
         // Drops anything queued from an earlier connection.
         inbox.removeAllElements();
         closed = false;
         connected = true;
         new Thread(new ServiceClient()).start();
         return true;
      } catch (Exception ex) {
         return false;
      }
   }

   public void run() {
      // A local copy, so a later connect that replaces socketIn does not change the stream this
      // thread reads.
      DataInputStream in = socketIn;

      try {
         while (true) {
            byte type = in.readByte();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            // The game loop polls from another thread.
            synchronized (inbox) {
               inbox.addElement(new DataBuffer(type, body));
            }
         }
      } catch (IOException ex) {
         // Any read failure, end of stream included, ends the loop and closes the connection.
         try {
            connection.close();
         } catch (IOException ignored) {
         }

         closed = true;
      }
   }

   public static DataBuffer poll() {
      synchronized (inbox) {
         // Returns null when nothing is queued.
         if (inbox.size() == 0) {
            return null;
         }

         DataBuffer first = (DataBuffer)inbox.elementAt(0);
         inbox.removeElementAt(0);
         return first;
      }
   }

   public final void beginMessage(byte type) {
      this.message = new DataBuffer(type);
   }

   public final DataOutputStream getOutput() {
      return this.message.getOutput();
   }

   public final void send() {
      // The body is taken before the buffer's streams are closed.
      byte[] body = this.message.toByteArray();
      this.message.closeStreams();

      try {
         // Locking on inbox keeps frames from two sending threads from interleaving on the socket.
         synchronized (inbox) {
            socketOut.writeByte(this.message.type);
            socketOut.writeInt(body.length);
            socketOut.write(body);
            socketOut.flush();
         }
      } catch (Exception ex) {
         closed = true;
      }
   }

   // A command message: the type and one int.
   public final void send(int type, int value) {
      this.beginMessage((byte)type);

      try {
         this.getOutput().writeInt(value);
      } catch (IOException ex) {
      }

      this.send();
   }
}
