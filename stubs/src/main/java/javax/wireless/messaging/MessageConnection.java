/*
 * Stand-in for the WMA (JSR-120) API type javax.wireless.messaging.MessageConnection,
 * which no registry serves; a phone supplies the real one. Only what NewsHunt calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;

    Message receive() throws IOException;

    void setMessageListener(MessageListener l) throws IOException;
}
