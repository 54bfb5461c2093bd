/*
 * Stand-in for a phone's SMS network (WMA, JSR-120) in MicroEmulator, which has none. MicroEmulator's
 * Connector opens "sms://..." by loading this class (org.microemu.cldc.<protocol>.Connection).
 * - sms://NUMBER: send() appends the message to ${newshunt.sms.dir}/outbox.txt (default ~/.newshunt-sms)
 *   and prints it to stdout.
 * - sms://:PORT: listens on 127.0.0.1, TCP port PORT + ${newshunt.sms.portOffset} (default 0); each
 *   connection's bytes (UTF-8, up to EOF) are one incoming text message: the MessageListener is notified
 *   and receive() returns it. Send one with: java -cp target/NewsHunt-stubs.jar stubs.SendSms PORT "text"
 */
package org.microemu.cldc.sms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private String number;
    private ServerSocket server;
    private final Vector<Message> inbox = new Vector<Message>();
    private MessageListener listener;
    private volatile boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        String address = name.substring(name.indexOf("://") + 3);
        if (address.startsWith(":")) {
            final int port = Integer.parseInt(address.substring(1));
            int tcp = port + Integer.getInteger("newshunt.sms.portOffset", 0).intValue();
            server = new ServerSocket(tcp, 10, InetAddress.getByName("127.0.0.1"));
            System.out.println("SMS stand-in: listening for SMS on port " + port + " (127.0.0.1:" + tcp + ")");
            Thread accept = new Thread("sms-in:" + port) {
                public void run() {
                    acceptMessages(port);
                }
            };
            accept.setDaemon(true);
            accept.start();
        } else {
            number = address;
        }
        return this;
    }

    private void acceptMessages(int port) {
        while (!closed) {
            try {
                Socket socket = server.accept();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                InputStream in = socket.getInputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0;) {
                    bytes.write(buf, 0, n);
                }
                socket.close();
                String text = new String(bytes.toByteArray(), "UTF-8");
                System.out.println("SMS stand-in: received on port " + port + ": " + text);
                MessageListener l;
                synchronized (this) {
                    inbox.addElement(new TextSms(text));
                    notifyAll();
                    l = listener;
                }
                if (l != null) {
                    l.notifyIncomingMessage(this);
                }
            } catch (IOException e) {
                if (!closed) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Message newMessage(String type) {
        return new TextSms(null);
    }

    public void send(Message msg) throws IOException {
        if (number == null || number.length() == 0) {
            throw new IOException("SMS stand-in: no number to send to");
        }
        String text = ((TextMessage) msg).getPayloadText();
        File dir = new File(System.getProperty("newshunt.sms.dir", System.getProperty("user.home") + File.separator + ".newshunt-sms"));
        dir.mkdirs();
        String entry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " to " + number + ":\n" + text + "\n\n";
        Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, "outbox.txt"), true), "UTF-8");
        try {
            out.write(entry);
        } finally {
            out.close();
        }
        System.out.println("SMS stand-in: sent (" + new File(dir, "outbox.txt") + ") " + entry.trim());
    }

    public synchronized Message receive() throws IOException {
        while (inbox.isEmpty()) {
            if (closed || server == null) {
                throw new InterruptedIOException("SMS stand-in: connection closed");
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        Message m = inbox.elementAt(0);
        inbox.removeElementAt(0);
        return m;
    }

    public synchronized void setMessageListener(MessageListener l) throws IOException {
        listener = l;
    }

    public void close() throws IOException {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        if (server != null) {
            server.close();
        }
    }
}
