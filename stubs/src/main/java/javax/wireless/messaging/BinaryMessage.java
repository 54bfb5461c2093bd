/*
 * Stand-in for the WMA (JSR-120) API type javax.wireless.messaging.BinaryMessage,
 * which no registry serves; a phone supplies the real one. Only what NewsHunt calls.
 */
package javax.wireless.messaging;

public interface BinaryMessage extends Message {
    byte[] getPayloadData();
}
