/*
 * Singleton that wires up system event handling. It first opens the database manager, which also
 * starts its sync and trim timers. It then creates one queue that is filled by the channel
 * listener and the hardware event listener and drained by the processor, and starts all three
 * threads. shutdown reverses this: it stops both producers, then the processor, and closes the
 * database last.
 */
package com.ibm.storage.ess.ni.systemevent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.hmc.hardware.NIHardwareEventListener;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventQueue;

/**
 * Manager class for NISystemEvent. Objects of this class create instances of all subcomponents thread and start them
 * 
 */

public class NISystemEventManager {
	private static final Logger logger =  NILoggerFactory.getLogger(NISystemEventManager.class);

	private static NISystemEventManager sem = null;
	private NISystemEventQueue eventQueue;
	private NISystemEventProcessor processor;
	private NISystemEventListenerThread eventListener;
	private NISystemEventDatabaseManager eventDataBaseMgr = NISystemEventDatabaseManager.getInstance();
	private NIHardwareEventListener hwEvtListener;

	// generic behavior, use a singleton pattern
	public static synchronized NISystemEventManager getSystemEventManager() {
		if (sem == null)
			sem = new NISystemEventManager();
		return sem;
	}

	private NISystemEventManager() {
		// The database is opened before any thread that feeds or drains the queue is created or
		// started.
		eventDataBaseMgr.openDataBase();

		eventQueue = new NISystemEventQueue("SEMGRSEQ");
		processor = new NISystemEventProcessor(eventQueue, eventDataBaseMgr);

		eventListener = new NISystemEventListenerThread(eventQueue);

		hwEvtListener = new NIHardwareEventListener(eventQueue);

		processor.start();
		eventListener.start();
		hwEvtListener.start();

	}

	public synchronized void shutdown() {
		// The producers stop before the processor, and the database closes only after the
		// processor, so the processor never works against a closed database.
		hwEvtListener.shutDown();
		eventListener.shutDown();

		processor.shutDown();
		eventDataBaseMgr.closeDataBase();

		logger.debug_general("Exiting shutdown() in NISystemEventManager");
	}

	public NISystemEventDatabaseManager getEventDatabaseManager() {
		return this.eventDataBaseMgr;
	}
}
