/*
 * The billing client's connection states. newApiEnabled lets the billing config go through the
 * service's newer call where the client supports it; it is off unless set.
 */
package connection;

public enum ConnectionState {
   DISCONNECTED,
   CONNECTING,
   CONNECTED;

   public static volatile boolean newApiEnabled;
}
