/*
 * startPolling creates one daemon timer and schedules every poller on it with the same first delay
 * and period; stopPolling cancels that timer. Because java.util.Timer runs its tasks on a single
 * thread, a slow poll delays the polls behind it.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.List;
import java.util.Timer;

/**
 * Runs the pollers (NISystemEventPoller) one after the other on one timer thread, each every
 * POLLING_INTERVAL.
 */
public class NISystemEventPollingMgr {
	private static final Logger logger = NILoggerFactory.getLogger(NISystemEventPollingMgr.class);

	/**
	 * The first poll waits a minute for the services of the server to come up.
	 */
	private static final long FIRST_POLL_DELAY = 60 * 1000L;
	private static final long POLLING_INTERVAL = 60 * 1000L;

	private List pollers;
	private Timer timer;

	/**
	 * @param pollers NISystemEventPoller instances; null means none
	 */
	public NISystemEventPollingMgr(List pollers) {
		this.pollers = pollers;
	}

	public synchronized void startPolling() {
		// A second call while the timer exists is ignored, and no timer is created without
		// pollers.
		if (timer != null || pollers == null || pollers.isEmpty()) {
			return;
		}
		timer = new Timer("NISystemEventPollingMgr", true);
		for (int i = 0; i < pollers.size(); i++) {
			// Each poller is scheduled with a fixed delay, so every run is timed from when the
			// previous one actually ran. Timer throws IllegalStateException when a task that was
			// already scheduled is scheduled again.
			timer.schedule((NISystemEventPoller) pollers.get(i), FIRST_POLL_DELAY, POLLING_INTERVAL);
		}
		logger.debug_general("Started " + pollers.size() + " system event pollers");
	}

	/**
	 * Stops the timer; a poll running now ends first. Pollers cannot be started again.
	 */
	public synchronized void stopPolling() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
