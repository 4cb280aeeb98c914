// Stand-in for the JSR-120 (Wireless Messaging) type the client calls; JSR-120 is not served.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
   String TEXT_MESSAGE = "text";

   Message newMessage(String type, String address);

   void send(Message message) throws IOException;
}
