/*
 * Holds only the event queue that it shares with the generating thread, which drains it. The
 * enabled state is read when an event is handed over, so an event that got in is still generated
 * if system events are disabled later.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.eventManager.common.NIEventQueue;

/**
 * The entry of the events of this server (resources created, changed, deleted) into system event
 * generation: the sources hand them over here and they wait in the event queue for the generating
 * thread.
 */
public class NISystemEventMonitor {

	private NIEventQueue eventQueue;

	public NISystemEventMonitor(NIEventQueue eventQueue) {
		this.eventQueue = eventQueue;
	}

	/**
	 * Queues the event; dropped while system events are disabled.
	 */
	public void processEvent(NIEventImpl event) {
		if (event != null && NISystemEventAgent.isSystemEventEnabled()) {
			eventQueue.enqueue(event);
		}
	}
}
