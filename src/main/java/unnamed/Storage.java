package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Makes images of PNG bytes and keeps bytes as the one record of a named record store.
 */
public final class Storage {
   public static Image createImage(byte[] data) {
      return Image.createImage(data, 0, data.length);
   }

   public static void save(String name, byte[] data) {
      try {
         RecordStore store = RecordStore.openRecordStore(name, true);
         if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(1, data, 0, data.length);
         }

         store.closeRecordStore();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
