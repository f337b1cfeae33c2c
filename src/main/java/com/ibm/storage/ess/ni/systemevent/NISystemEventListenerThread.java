/*
 * Reads objects from message router channel 17 in a loop and puts each one on the system event
 * queue, until shutDown is called. The constructor reuses the channel already registered for id 17
 * in the process channel table, or creates it. If neither works, the input stream stays null and
 * run returns at once. shutDown sets the flag and interrupts the blocking read, and the loop
 * checks the flag before each read.
 */
package com.ibm.storage.ess.ni.systemevent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouter;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterInputStream;
import com.ibm.storage.ess.ni.messageRouter.NIProcessChannelTable;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventQueue;

/**
 * Reads system events from the Message Router channel 17 and enqueues them
 * on the system event queue.
 */

public class NISystemEventListenerThread extends Thread implements
		NIESSNIConstants {
	private static final Logger logger = NILoggerFactory
			.getLogger(NISystemEventListenerThread.class);

	private NISystemEventQueue systemEventQueue;

	private NIMessageRouterChannel mrChannel;

	private NIMessageRouterInputStream mrInputStream;

	private boolean shutdown;

	private static final int CHANNEL_ID = 17;

	public NISystemEventListenerThread(NISystemEventQueue systemEventQueue) {
		super("NISystemEventListenerThread");
		this.systemEventQueue = systemEventQueue;
		
		mrChannel = NIProcessChannelTable.getProcessChannelTable().get(CHANNEL_ID);
		// No channel is registered yet for this id in the process table, so one is created. A
		// creation failure is only logged and leaves mrChannel null.
		if (mrChannel == null) {
			NIMessageRouter mr = NIMessageRouterFactory.getInstanceOf();
			try {
				mrChannel = mr.createNIMessageRouterChannel(CHANNEL_ID);
			} catch (NIMessageRouterException e) {
				logger.throwable(e);
			}
		}
		
		if (mrChannel != null) {
			mrInputStream = mrChannel.getNIMessageRouterInputStream();
		}
		
		this.shutdown = false;
	}

	public void run() {
		shutdown = false;

		if (mrInputStream != null) {
			NISystemEventImpl sysevnt = null;
			mrInputStream.acceptMessage();
			while (!shutdown) {
				// blocking read call
				try {
					sysevnt = (NISystemEventImpl) mrInputStream.readObject();
					systemEventQueue.enqueueSystemEvent(sysevnt);
				} catch (InterruptedException t) {
					logger.throwable(t);
				} catch (NIMessageRouterException e) {
					logger.throwable(e);
				}
			}
		}
	}

	public void shutDown() {
		this.shutdown = true;
		interrupt();
	}

}
