/*
 * Wraps a typed byte payload as either a writer or a reader. The one-argument constructor creates
 * an output stream whose bytes toByteArray returns, and the two-argument one reads from the given
 * array. Only the side the constructor set up is non-null, and the no-argument constructor sets
 * neither.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataBuffer {
   public byte type;

   private ByteArrayOutputStream byteOut = null;
   private DataOutputStream dataOut = null;
   private ByteArrayInputStream byteIn = null;
   private DataInputStream dataIn = null;

   public DataBuffer() {
   }

   public DataBuffer(byte type) {
      this.type = type;
      this.byteOut = new ByteArrayOutputStream();
      this.dataOut = new DataOutputStream(this.byteOut);
   }

   public DataBuffer(byte type, byte[] data) {
      this.type = type;
      this.byteIn = new ByteArrayInputStream(data);
      this.dataIn = new DataInputStream(this.byteIn);
   }

   public final byte[] toByteArray() {
      return this.byteOut.toByteArray();
   }

   public final DataInputStream getInput() {
      return this.dataIn;
   }

   public final DataOutputStream getOutput() {
      return this.dataOut;
   }

   /**
    * Closes whichever streams exist and ignores IO errors on close.
    */
   public final void closeStreams() {
      try {
         if (this.dataIn != null) {
            this.dataIn.close();
         }

         if (this.dataOut != null) {
            this.dataOut.close();
         }
      } catch (IOException ex) {
      }
   }
}
