// Stand-in for the JSR-120 (Wireless Messaging) type the client calls; JSR-120 is not served.
package javax.wireless.messaging;

public interface TextMessage extends Message {
   void setPayloadText(String text);
}
