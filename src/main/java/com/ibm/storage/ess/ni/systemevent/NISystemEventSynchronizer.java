/*
 * Works in two directions that share the database manager. notifyPeerUpdateSystemEvent is called
 * for each local change and sends it at once, while run, on its own daemon thread, reads the
 * peer's changes from the channel and hands each to apply. The channel is null until run sets it
 * up; shutdown clears the flag, closes the channel if there is one, and interrupts the thread.
 * Changes taken from the peer are written through getDataBase() directly, not through the
 * manager's add path.
 */
package com.ibm.storage.ess.ni.systemevent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIPeerMonitor;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventCreatedEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventExpiredEventImpl;
import com.ibm.storage.ess.ni.event.extensions.NISystemEventSeverityChangedEventImpl;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessage;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIProcessChannelTable;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

/**
 * Keeps the system event databases of two HMCs alike, over channel 19 of the message router. Each
 * change of this HMC's database is sent to the peer as it is now: a created or changed event as
 * the stored NISystemEventImpl, expired events as their NISystemEventID[]. A change the peer does
 * not take is kept in the database (addSystemEventEvent) for the database manager to send again.
 * The thread applies the changes the peer sends, and passes them on to this HMC's clients.
 */
public class NISystemEventSynchronizer extends Thread implements NIESSNIConstants {
	private static final Logger logger = NILoggerFactory.getLogger(NISystemEventSynchronizer.class);

	private NISystemEventDatabaseManager databaseManager;
	/**
	 * Set only by run, and null until then, which shutdown checks before closing.
	 */
	private NIMessageRouterChannel channel;
	private volatile boolean running;

	/**
	 * Creates no channel; run does that.
	 */
	public NISystemEventSynchronizer(NISystemEventDatabaseManager databaseManager) {
		super("NISystemEventSynchronizer");
		setDaemon(true);
		this.databaseManager = databaseManager;
	}

	/**
	 * @return true when the peer's router took the change; otherwise it is kept for a retry
	 */
	public boolean notifyPeerUpdateSystemEvent(NISystemEventEventImpl event) {
		// Read for every kind of change, since the keep step below needs it for expired events as
		// well.
		NISystemEventID id = event.getSystemEventID();
		Object change;
		if (event instanceof NISystemEventExpiredEventImpl) {
			// The peer's apply treats an NISystemEventID[] as the removal of those events.
			change = event.getSystemEventIDs();
		} else {
			// Sends the event as it is stored now rather than the change itself; apply on the peer
			// adds it when it is absent and otherwise copies its severity and auto-deactivation.
			change = databaseManager.getSystemEvent(id);
			if (change == null) {
				// not stored (or removed since): there is nothing the peer could keep
				return true;
			}
		}
		String peer = NIPeerMonitor.getPeerName();
		boolean sent = false;
		// With no known peer, or a peer that is not alive, nothing is sent and sent stays false,
		// so the change is kept.
		if (peer != null && NIPeerMonitor.PEER_MONITOR.isPeerAlive()) {
			// Sender and receiver use the same channel ID, going from this server's name to the
			// peer's.
			NIMessage message = new NIMessage(
					new NIMessageRouterAddress(SYSTEM_EVENT_DATABASE_MANAGER_CHANNEL_ID, NIMessageRouterMetaData.getEssServerName()),
					new NIMessageRouterAddress(SYSTEM_EVENT_DATABASE_MANAGER_CHANNEL_ID, peer), change, null);
			// A route that is not successful leaves sent false.
			sent = NIMessageRouterFactory.getInstanceOf().route(message).isSuccessful();
		}
		if (!sent) {
			// A kept severity change is replaced; a kept creation or expiry already covers it.
			NISystemEventEventImpl kept = databaseManager.getDataBase().getSystemEventEvent(id);
			// Example: the creation of event 7 is kept, then its severity change also fails; the
			// creation stays, and when it is passed here again, the event read from the database
			// already carries the new severity.
			if (kept == null || kept instanceof NISystemEventSeverityChangedEventImpl) {
				databaseManager.getDataBase().addSystemEventEvent(event);
			}
		}
		// A false return only reports the failure; by then the change is already kept.
		return sent;
	}

	public void run() {
		running = true;
		// Reuses a channel already registered for the ID and creates one only when none is.
		channel = NIProcessChannelTable.getProcessChannelTable().get(SYSTEM_EVENT_DATABASE_MANAGER_CHANNEL_ID);
		try {
			if (channel == null) {
				channel = NIMessageRouterFactory.getInstanceOf().createNIMessageRouterChannel(SYSTEM_EVENT_DATABASE_MANAGER_CHANNEL_ID);
			}
		} catch (NIMessageRouterException e) {
			logger.error("No channel for the peer's system event changes");
			logger.throwable(e);
			// Without a channel the thread ends and the peer's changes are never applied here,
			// while notifyPeerUpdateSystemEvent still sends, since it does not use the channel.
			return;
		}
		// Called once, before the first read.
		channel.getNIMessageRouterInputStream().acceptMessage();
		while (running) {
			try {
				apply(channel.getNIMessageRouterInputStream().readObject());
			} catch (InterruptedException e) {
				logger.debug_general("System event synchronizer interrupted");
			} catch (NIMessageRouterException e) {
				// After shutdown the failure is not logged, since running is false; the thread
				// ends on this exception either way.
				if (running) {
					logger.throwable(e);
				}
				return;
			} catch (RuntimeException e) {
				// Any other failure is logged and the next change is read.
				logger.throwable(e);
			}
		}
	}

	private void apply(Object change) {
		NISystemEventDatabase dataBase = databaseManager.getDataBase();
		NISystemEventEventImpl event;
		if (change instanceof NISystemEventID[]) {
			// The same array is removed here and then forwarded as an expired event.
			dataBase.removeSystemEvent((NISystemEventID[]) change);
			event = new NISystemEventExpiredEventImpl((NISystemEventID[]) change);
		} else if (change instanceof NISystemEventImpl) {
			NISystemEventImpl systemEvent = (NISystemEventImpl) change;
			// Example: the peer sends event 42; if it is absent here it is added and forwarded as
			// created, and if it is present its severity and auto-deactivation are updated.
			if (dataBase.getSystemEvent(systemEvent.getID()) == null) {
				dataBase.addSystemEvent(systemEvent);
				event = new NISystemEventCreatedEventImpl(systemEvent);
			} else {
				dataBase.updateSystemEvent(systemEvent.getID(), systemEvent.getSeverity(), systemEvent.isAutoDeactivated());
				// The old severity is not known here, so -1 is passed in its place.
				event = new NISystemEventSeverityChangedEventImpl(systemEvent.getID(), -1, systemEvent.getSeverity());
			}
		} else {
			// An object of any other type is neither stored nor forwarded.
			logger.error("Dropped an unknown system event change from the peer: " + change);
			return;
		}
		// this HMC's clients hear of the change as the peer's clients did
		databaseManager.forwarder.forwardEvent(event);
	}

	public void shutdown() {
		running = false;
		if (channel != null) {
			// channel is still null if run has not set it up, and nothing is closed then.
			channel.close();
		}
		interrupt();
	}
}
