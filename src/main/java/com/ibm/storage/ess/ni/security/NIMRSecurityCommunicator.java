/*
 * Runs as a daemon thread that moves security synchronization objects between the two HMCs.
 * Outgoing objects go out through send(), which any thread may call and which reads the volatile
 * alternate address, so setAlternateAddress takes effect on the next send. Incoming objects are
 * read in run(), one blocking read at a time, and each is put on the synchronizer's work queue
 * before the synchronizer is notified. shutDown() clears the running flag before closing the
 * channel and interrupting, so the read failure it causes ends the loop without being logged.
 */
package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessage;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

/**
 * The security synchronizer's link to the peer HMC through the message router, on process
 * channel 7: it sends objects to the synchronizer of the alternate HMC, and hands every object
 * that arrives on this HMC's channel 7 (from the peer or the recovery tool) to the synchronizer's
 * work queue.
 */
public class NIMRSecurityCommunicator extends Thread
{
    private static final Logger logger = NILoggerFactory.getLogger(NIMRSecurityCommunicator.class);

    private static final int SECURITY_CHANNEL = 7;

    private final NISecuritySynchronizer synchronizer;
    private final NIMessageRouterAddress localAddress;
    private volatile NIMessageRouterAddress alternateAddress;
    private volatile boolean running = true;
    /**
     * Assigned in run() under this object's lock and read by the synchronized shutDown(), which
     * closes it only once it exists; it stays null until run() creates it.
     */
    private NIMessageRouterChannel channel = null;

    public NIMRSecurityCommunicator(NIMessageRouterAddress alternateAddress, NISecuritySynchronizer synchronizer)
    {
        super("NIMRSecurityCommunicator");
        // As a daemon, this thread alone never keeps the JVM running.
        setDaemon(true);
        this.alternateAddress = alternateAddress;
        this.synchronizer = synchronizer;
        this.localAddress = new NIMessageRouterAddress(SECURITY_CHANNEL, NIMessageRouterMetaData.getEssServerName());
    }

    public void setAlternateAddress(NIMessageRouterAddress alternateAddress)
    {
        this.alternateAddress = alternateAddress;
    }

    /**
     * Sends the object to the alternate HMC's synchronizer.
     * @return whether the router took the message
     */
    public boolean send(Object o)
    {
        boolean sent = NIMessageRouterFactory.getInstanceOf()
                .route(new NIMessage(localAddress, alternateAddress, o, null)).isSuccessful();
        // A failed route is logged and reported to the caller; the message is not retried here.
        if (!sent)
        {
            logger.error("Failed to send " + o.getClass().getName() + " to " + alternateAddress);
        }
        return sent;
    }

    public void run()
    {
        try
        {
            synchronized (this)
            {
                channel = NIMessageRouterFactory.getInstanceOf().createNIMessageRouterChannel(SECURITY_CHANNEL);
            }
            // The channel is set to accept messages once, before the first read. If creating it or
            // this step fails, the thread ends without reading anything.
            channel.getNIMessageRouterInputStream().acceptMessage();
        } catch (NIMessageRouterException e)
        {
            logger.error("The security synchronizer cannot receive: " + e.getMessage());
            return;
        }
        while (running)
        {
            try
            {
                Object o = channel.getNIMessageRouterInputStream().readObject();
                // The object is queued before the notification, so the woken synchronizer finds it
                // waiting.
                synchronizer.addRequestToWorkQueue(o);
                synchronizer.notifyOfWorkToDo();
            } catch (NIMessageRouterException e)
            {
                // After shutDown() the closed channel makes the read fail. Because running is then
                // false, that failure is expected and is not logged.
                if (running)
                {
                    logger.throwable(e);
                }
                break;
            } catch (InterruptedException e)
            {
                // An interrupt, as sent by shutDown(), ends the loop quietly.
                break;
            }
        }
    }

    /**
     * Stops receiving and gives the channel back.
     */
    public synchronized void shutDown()
    {
        running = false;
        if (channel != null)
        {
            channel.close();
        }
        // Interrupting after the close also reaches the thread when it is not blocked in the read
        // itself.
        interrupt();
    }
}
