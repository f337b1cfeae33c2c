/*
 * Runs as a timer task. On each tick it does nothing while system events are disabled; otherwise
 * it calls the subclass's doPolling and puts each returned event on the shared system event queue.
 * Subclasses do their querying in doPolling and can guard it with getESSID, checkESSID and
 * isSuccessful.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

import java.util.List;
import java.util.TimerTask;

/**
 * Base of the pollers: states that raise no events of their own are queried on each run (from
 * NISystemEventPollingMgr's timer), and the system events doPolling derives from the changes go to
 * the system event queue.
 */
public abstract class NISystemEventPoller extends TimerTask {
	protected static final Logger logger = NILoggerFactory.getLogger(NISystemEventPoller.class);

	protected NISystemEventQueue systemEventQueue;
	protected NISystemEventAgent agent;
	/**
	 * The storage image of this server, looked up once by getESSID.
	 */
	protected NIESSID essID;

	public NISystemEventPoller(NISystemEventQueue systemEventQueue, NISystemEventAgent agent) {
		this.systemEventQueue = systemEventQueue;
		this.agent = agent;
	}

	/**
	 * @return the system events this poll found, null or empty for none
	 */
	protected abstract List doPolling();

	public void run() {
		// The enabled flag is read on every tick, so polling resumes by itself once system events
		// are enabled again. Ticks skipped in the meantime never call doPolling.
		if (!NISystemEventAgent.isSystemEventEnabled()) {
			return;
		}
		// A failing poll must not end the timer thread, which would stop every poller.
		try {
			List events = doPolling();
			// A null list means nothing was found, and a null element is dropped by
			// enqueueSystemEvent.
			for (int i = 0; events != null && i < events.size(); i++) {
				systemEventQueue.enqueueSystemEvent((NISystemEventImpl) events.get(i));
			}
		} catch (RuntimeException e) {
			logger.error("Polling of " + getClass().getName() + " failed");
			logger.throwable(e);
		}
	}

	/**
	 * @return the ID of the storage image, null while it cannot be queried
	 */
	protected NIESSID getESSID() {
		// Retried on each call until a lookup succeeds, then kept for the life of the poller.
		if (essID == null) {
			NIESS ess = NISystemEventUtil.getESS(agent);
			if (ess != null) {
				essID = (NIESSID) ess.getID();
			}
		}
		return essID;
	}

	/**
	 * @return true when the ID of the storage image is known
	 */
	protected boolean checkESSID() {
		return getESSID() != null;
	}

	protected boolean isSuccessful(NIResult result) {
		// Treats a null result as a failure, so callers need only one test.
		return result != null && result.isSuccessful();
	}
}
