/*
 * Extends NIQueue with a fixed capacity, a reduction percentage and typed helpers. Generators and
 * pollers put events in through enqueueSystemEvent, and the delivery thread takes them out through
 * dequeueSystemEvent.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.util.NIQueue;

/**
 * Named queue of system events between the threads that raise them and the one that delivers
 * (on a node) or stores (on the HMC) them. When full, the oldest events are dropped first.
 */
public class NISystemEventQueue extends NIQueue {
	private static final int QUEUE_SIZE = 5000;
	private static final double QUEUE_REDUCTION_PCT = 5;

	public NISystemEventQueue(String name) {
		super(name, QUEUE_SIZE, QUEUE_REDUCTION_PCT);
	}

	public void enqueueSystemEvent(NISystemEventImpl systemEvent) {
		// A null from a generator or poller is dropped here rather than being queued for the
		// delivery thread.
		if (systemEvent != null) {
			enqueue(systemEvent);
		}
	}

	/**
	 * Removes and returns the oldest system event, waiting until there is one.
	 */
	public NISystemEventImpl dequeueSystemEvent() throws InterruptedException {
		return (NISystemEventImpl) dequeue();
	}
}
