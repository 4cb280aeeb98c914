package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message by SMS (JSR-120).
 */
public final class MessageSender {
   private static MessageSender instance;

   public static MessageSender getInstance() {
      if (instance == null) {
         instance = new MessageSender();
      }

      return instance;
   }

   public final void send(String text, String target) {
      try {
         String address = "sms://" + target;
         MessageConnection connection = (MessageConnection)Connector.open(address);
         TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE, address);
         message.setPayloadText(text);
         connection.send(message);
         connection.close();
      } catch (Exception ex) {
         // The failure is not rethrown, so a caller cannot tell whether the text went out.
         main.GameCanvas.showMessage("Không gửi được tin nhắn.");
      }
   }
}
