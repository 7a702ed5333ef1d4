/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface, which no registry serves; only the
 * members this game calls. Connector finds no "sms:" connection in the emulator.
 */
package javax.wireless.messaging;

public interface Message {
}
