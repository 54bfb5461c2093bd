/*
 * Listens on one SMS port and hands messages to the host one at a time on a background worker. The
 * listener callback only counts arrivals and wakes the worker. run opens the port, then waits
 * until messages are pending and drains them. If waitWhileProcessing is set, it holds back while
 * the host reports it is busy. shutdown ends the loop and closes the connection.
 */
package unnamed;

import com.galneno.newshunt.Main;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public final class SmsReceiver extends Thread implements MessageListener
{
    private Main host;
    private boolean running = true;
    /**
     * Counts messages announced but not yet received. The listener callback raises it and the
     * worker lowers it, both under this object's lock.
     */
    public int pendingCount = 0;
    /**
     * Static, so it is shared by every instance; the last port opened replaces it.
     */
    public static MessageConnection connection;
    private int port = 0;
    public Thread worker;
    private boolean waitWhileProcessing = false;

    public SmsReceiver(int port, Main host, boolean waitWhileProcessing)
    {
        this.port = port;
        this.host = host;
        this.waitWhileProcessing = waitWhileProcessing;
        // The worker takes this object as its Runnable, so run executes on that thread, not on
        // this Thread subclass itself.
        this.worker = new Thread(this);
        this.worker.start();
    }

    public final void run()
    {
        if (this.openPort())
        {
            while (true)
            {
                try
                {
                    while (this.running)
                    {
                        synchronized (this)
                        {
                            // Waits when nothing is queued, or when the host is busy and holding
                            // back was requested. notifyIncomingMessage and shutdown wake it.
                            if (this.pendingCount == 0 || this.host.isMessageProcessing() && this.waitWhileProcessing)
                            {
                                this.wait();
                            }
                        }

                        while (this.pendingCount > 0)
                        {
                            if (this.host.isMessageProcessing() && this.waitWhileProcessing)
                            {
                                // Polls every 3 seconds until the host is free, leaving the
                                // message queued.
                                Thread.sleep(3000L);
                            }
                            else
                            {
                                try
                                {
                                    // Failures in receiving or handling are swallowed, and the
                                    // count still drops below. This way one bad message does not
                                    // stall the rest.
                                    Message message = connection.receive();
                                    this.host.receive(message, this.port, this.host.isWakeRequest());
                                }
                                catch (Exception e)
                                {
                                }

                                synchronized (this)
                                {
                                    --this.pendingCount;
                                }
                            }
                        }
                    }

                    return;
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
        }

        // Reached only when the port could not be opened.
        this.host.notifyMessagingFailed(false);
    }

    private boolean openPort()
    {
        try
        {
            connection = (MessageConnection)Connector.open("sms://:" + this.port);
            connection.setMessageListener(this);
            this.host.notifyPortRegistered(true, this.port);
            return true;
        }
        catch (Exception e)
        {
            this.host.notifyPortRegistered(false, this.port);
            return false;
        }
    }

    /**
     * Called once per arriving message. It only records the message and wakes or restarts the
     * worker, keeping the callback short.
     */
    public final synchronized void notifyIncomingMessage(MessageConnection messageConnection)
    {
        ++this.pendingCount;
        synchronized (this)
        {
            if (this.worker == null)
            {
                this.worker = new Thread(this);
                this.worker.start();
            }
            else
            {
                this.notify();
            }
        }
    }

    public final synchronized void shutdown()
    {
        try
        {
            // Clearing the flag before notifying lets a waiting worker wake and leave its loop
            // once no messages are pending.
            this.running = false;
            this.notify();
            if (connection != null)
            {
                connection.close();
            }
        }
        catch (IOException e)
        {
            // On a close failure the shared connection is dropped instead.
            connection = null;
        }
    }
}
