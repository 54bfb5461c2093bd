package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text SMS and reports the outcome to its listener.
 */
public final class SmsSender implements Runnable {
    private String number;
    private String text;
    private BooleanListener listener;

    public SmsSender(String number, String text, boolean notify, BooleanListener listener, String port) {
        this.number = number;
        this.text = text;
        this.listener = listener;
    }

    public final void run() {
        boolean ok = false;
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open("sms://" + number);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
        if (listener != null) {
            listener.onSmsSent(ok);
        }
    }
}
