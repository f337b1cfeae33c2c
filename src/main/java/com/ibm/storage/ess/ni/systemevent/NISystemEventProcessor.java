/*
 * Runs as one daemon thread that takes events from the NISystemEventQueue and handles each fully
 * before the next, so events are stored in queue order. process numbers the event, then calls
 * remoldSystemEvent, then deactivates older events, then adds it, all through the shared
 * NISystemEventDatabaseManager. shutDown stops the loop from another thread.
 */
package com.ibm.storage.ess.ni.systemevent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIGroupedSystemEventImpl;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;
import com.ibm.storage.ess.ni.systemevent.agent.NISystemEventQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the system events that reach the HMC (from its own agent, the storage servers and the
 * hardware view), one at a time from the manager's queue: each gets the next ID of this HMC
 * (a grouped event also the IDs of its sub-events), is deactivated when a later event of its type
 * is already stored, otherwise deactivates the warnings and errors it supersedes, and is added
 * through the database manager, which tells the peer HMC and the clients.
 */
public class NISystemEventProcessor extends Thread {
	private static final Logger logger = NILoggerFactory.getLogger(NISystemEventProcessor.class);

	private NISystemEventQueue queue;
	private NISystemEventDatabaseManager databaseManager;
	/**
	 * Volatile so that the false written by shutDown on another thread is seen by the loop.
	 */
	private volatile boolean running;

	public NISystemEventProcessor(NISystemEventQueue queue, NISystemEventDatabaseManager databaseManager) {
		super("NISystemEventProcessor");
		setDaemon(true);
		this.queue = queue;
		this.databaseManager = databaseManager;
	}

	public void run() {
		running = true;
		while (running) {
			try {
				// The dequeue can throw InterruptedException, which shutDown's interrupt causes;
				// the loop then rechecks running.
				process(queue.dequeueSystemEvent());
			} catch (InterruptedException e) {
				logger.debug_general("System event processor interrupted");
			} catch (RuntimeException e) {
				// A failing event is logged and skipped, so the thread keeps serving the queue.
				logger.throwable(e);
			}
		}
	}

	private void process(NISystemEventImpl event) {
		// A null from the queue is ignored.
		if (event == null) {
			return;
		}
		// An event that arrives with an ID keeps it and takes no number from the sequence.
		if (event.getID() == null) {
			NISystemEventIDSequence sequence = NISystemEventIDSequence.getInstance();
			// The sub-events of a grouped event take the numbers right after its own.
			synchronized (sequence) {
				event.setID(new NISystemEventID(sequence.getNextNumber()));
				if (event instanceof NIGroupedSystemEventImpl) {
					// Example: a grouped event with three sub-events that gets 10 also uses up 11,
					// 12 and 13, and the next event gets 14. Holding the sequence's monitor keeps
					// any other caller of getNextNumber, which locks the same instance, from
					// taking a number inside that run.
					for (int i = 0; i < ((NIGroupedSystemEventImpl) event).getNumberOfSubEvents(); i++) {
						sequence.getNextNumber();
					}
				}
			}
		}
		// Runs before the deactivation and the add, so both of them see the event as
		// remoldSystemEvent leaves it.
		databaseManager.remoldSystemEvent(event);
		// Auto-deactivated events and internal events never deactivate older ones.
		if (!event.isAutoDeactivated() && !event.isInternalEvent()) {
			List events = new ArrayList();
			events.add(event);
			databaseManager.setPreviousEventInactive(events);
		}
		// A failed add is only logged; the event is not queued again.
		int rc = databaseManager.addSystemEvent(event);
		if (rc != 0) {
			logger.error("Failed to store system event " + event.getID() + " of type " + event.getEventType() + ", rc = " + rc);
		}
	}

	public void shutDown() {
		// The flag is cleared before the interrupt, so the woken loop sees false and ends.
		running = false;
		interrupt();
	}
}
