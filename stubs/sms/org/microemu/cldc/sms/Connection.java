// Stand-in SMS gateway: MicroEmulator's Connector opens "sms://" addresses through this class.
// It sends nothing; it prints the target and the text of each message it is given.
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
   private String target;

   public javax.microedition.io.Connection open(String name) {
      this.target = name.substring("sms://".length());
      return this;
   }

   public Message newMessage(String type, String address) {
      final String[] text = new String[1];
      return new TextMessage() {
         public void setPayloadText(String payload) {
            text[0] = payload;
         }

         public String toString() {
            return text[0];
         }
      };
   }

   public void send(Message message) {
      System.out.println("SMS to " + this.target + ": " + message);
   }

   public void close() {
   }
}
