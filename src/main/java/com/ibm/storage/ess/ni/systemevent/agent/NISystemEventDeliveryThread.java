/*
 * Runs as a daemon loop that blocks on the system event queue and drops each event while system
 * events are disabled. Otherwise it hands the event to deliver, repeatedly, until a system event
 * manager accepts it. deliver picks the managers for the kind of node, stamps the storage image ID
 * on events from a storage server, and routes a message from the agent channel to each manager in
 * turn. shutDown clears running and interrupts, which breaks both the wait on the queue and the
 * retry sleep.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIAgentProperties;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessage;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

/**
 * Takes the system events out of the system event queue, one at a time and in order, and sends
 * each to the system event manager of an HMC (channel 17): on the HMC to its own manager, on a
 * storage server to HMC1, else HMC2. An event no manager takes is tried again every RETRY_INTERVAL,
 * the events behind it waiting.
 */
public class NISystemEventDeliveryThread extends Thread implements NIESSNIConstants {
	private static final Logger logger = NILoggerFactory.getLogger(NISystemEventDeliveryThread.class);

	private static final long RETRY_INTERVAL = 30000L;

	private NISystemEventQueue systemEventQueue;
	private NISystemEventAgent agent;
	private NIESSID essID;
	private volatile boolean running;

	public NISystemEventDeliveryThread(NISystemEventQueue systemEventQueue, NISystemEventAgent agent) {
		super("NISystemEventDeliveryThread");
		setDaemon(true);
		this.systemEventQueue = systemEventQueue;
		this.agent = agent;
	}

	public void run() {
		running = true;
		while (running) {
			try {
				// Blocks until an event arrives. The enabled check comes after this wait, so an
				// event queued before system events were disabled is dequeued and discarded.
				NISystemEventImpl event = systemEventQueue.dequeueSystemEvent();
				if (!NISystemEventAgent.isSystemEventEnabled()) {
					continue;
				}
				// Checking running lets shutDown end the retries. An interrupted sleep throws to
				// the catch below, and the outer loop then checks running again.
				while (running && !deliver(event)) {
					Thread.sleep(RETRY_INTERVAL);
				}
			} catch (InterruptedException e) {
				logger.debug_general("System event delivery thread interrupted");
			} catch (RuntimeException e) {
				logger.throwable(e);
			}
		}
	}

	/**
	 * @return true when a manager's router took the event
	 */
	private boolean deliver(NISystemEventImpl event) {
		String serverName = NIMessageRouterMetaData.getEssServerName();
		String[] managers;
		// A storage server tries HMC1 and then HMC2, stopping at the first manager that accepts.
		// Any other node sends only to its own server name.
		if (NIAgentProperties.is2107CEC()) {
			managers = new String[] { HMC1_SERVER_NAME, HMC2_SERVER_NAME };
			// Events of a storage server are about its storage image.
			if (event.getESSID() == null && getESSID() != null) {
				event.setESSID(essID);
			}
		} else {
			managers = new String[] { serverName };
		}
		NIMessageRouterAddress source = new NIMessageRouterAddress(SYSTEM_EVENT_AGENT_CHANNEL_ID, serverName);
		for (int i = 0; i < managers.length; i++) {
			NIMessageRouterAddress manager = new NIMessageRouterAddress(SYSTEM_EVENT_MANAGER_CHANNEL_ID, managers[i]);
			// A failed route to HMC1 falls through to HMC2 within the same attempt; false is
			// returned only after every manager refused.
			if (NIMessageRouterFactory.getInstanceOf().route(new NIMessage(source, manager, event, null)).isSuccessful()) {
				return true;
			}
		}
		logger.warning("No system event manager took event " + event.getEventType() + ", retrying");
		return false;
	}

	/**
	 * Cached after the first successful lookup. While the image cannot be queried this stays null,
	 * events go out without an ID, and the next delivery tries the lookup again.
	 */
	private NIESSID getESSID() {
		if (essID == null) {
			NIESS ess = NISystemEventUtil.getESS(agent);
			if (ess != null) {
				essID = (NIESSID) ess.getID();
			}
		}
		return essID;
	}

	public void shutDown() {
		running = false;
		interrupt();
	}
}
