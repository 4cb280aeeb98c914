package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Reads an image archive (.av) from the jar: entries of a UTF name, an int length and that many
 * bytes of PNG, to the end of the file. open loads one archive, getImage makes an entry's image
 * and close lets the bytes go.
 */
public final class Archive {
   private static Hashtable entries = new Hashtable();

   public static void open(String path) {
      entries.clear();

      try {
         DataInputStream in = new DataInputStream(Archive.class.getResourceAsStream(path));

         while (in.available() > 0) {
            String name = in.readUTF();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            entries.put(name, data);
         }

         in.close();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static Image getImage(String name) {
      byte[] data = (byte[])entries.get(name);
      return data == null ? null : Image.createImage(data, 0, data.length);
   }

   public static void close() {
      entries.clear();
   }
}
