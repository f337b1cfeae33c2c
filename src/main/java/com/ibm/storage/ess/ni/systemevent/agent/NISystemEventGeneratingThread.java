/*
 * Loops as a daemon over the event queue, passes each event to the generators in list order, and
 * enqueues whatever system events they return. The peer monitor's state decides, per event,
 * whether generators that do not own the resource still run, so this server covers its peer while
 * the peer is down. Exceptions are caught both per generator and per loop pass. shutDown ends the
 * loop by clearing running and interrupting the wait.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.event.NIEventImpl;
import com.ibm.storage.ess.ni.eventManager.common.NIEventQueue;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

import java.util.List;

/**
 * Takes the events of this server out of the event queue, lets every generator that handles the
 * event's resource here turn it into system events, and puts those on the system event queue.
 */
public class NISystemEventGeneratingThread extends Thread {
	private static final Logger logger = NILoggerFactory.getLogger(NISystemEventGeneratingThread.class);

	private NIEventQueue eventQueue;
	private NISystemEventQueue systemEventQueue;
	private List generators;
	private NISystemEventPeerMonitor peerMonitor;
	private volatile boolean running;

	/**
	 * @param generators NISystemEventGenerator instances; null means none
	 * @param peerMonitor the monitor of the peer server, null without one
	 */
	public NISystemEventGeneratingThread(NIEventQueue eventQueue, NISystemEventQueue systemEventQueue,
			List generators, NISystemEventPeerMonitor peerMonitor) {
		super("NISystemEventGeneratingThread");
		setDaemon(true);
		this.eventQueue = eventQueue;
		this.systemEventQueue = systemEventQueue;
		this.generators = generators;
		this.peerMonitor = peerMonitor;
	}

	public void run() {
		running = true;
		while (running) {
			try {
				// A queued object that is not an NIEventImpl throws ClassCastException, which the
				// catch below logs before the next dequeue.
				generate((NIEventImpl) eventQueue.dequeue());
			} catch (InterruptedException e) {
				logger.debug_general("System event generating thread interrupted");
			} catch (RuntimeException e) {
				logger.throwable(e);
			}
		}
	}

	private void generate(NIEventImpl event) {
		if (generators == null || event == null) {
			return;
		}
		// While the peer server is down this server raises the events of the peer's resources too.
		boolean peerDown = peerMonitor != null && !peerMonitor.isPeerAlive();
		for (int i = 0; i < generators.size(); i++) {
			NISystemEventGenerator generator = (NISystemEventGenerator) generators.get(i);
			// One failing generator must not keep the others from the event.
			try {
				// The ownership check sits inside the try, so a generator that throws from it is
				// logged and skipped, just like one that throws while generating.
				if (!peerDown && !generator.ownResourceLocally(event)) {
					continue;
				}
				List systemEvents = generator.generateFromEvent(event);
				// A null list counts as no events, and a null element is dropped by
				// enqueueSystemEvent.
				for (int j = 0; systemEvents != null && j < systemEvents.size(); j++) {
					systemEventQueue.enqueueSystemEvent((NISystemEventImpl) systemEvents.get(j));
				}
			} catch (RuntimeException e) {
				logger.error(generator.getClass().getName() + " failed on " + event.getClass().getName());
				logger.throwable(e);
			}
		}
	}

	public void shutDown() {
		running = false;
		interrupt();
	}
}
