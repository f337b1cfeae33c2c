/*
 * Samples the process-wide peer monitor on a daemon thread and keeps the last sample in a volatile
 * flag, logging a warning on each change. The generating thread reads the flag through isPeerAlive
 * once for each event.
 */
package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIPeerMonitor;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * Follows the state of the peer server of a dual-server storage image for system event
 * generation: sampled every CHECK_INTERVAL from the peer monitor of the process, so that the
 * generating thread sees it change only between samples, and each change is logged.
 */
public class NISystemEventPeerMonitor extends Thread {
	private static final Logger logger = NILoggerFactory.getLogger(NISystemEventPeerMonitor.class);

	private static final long CHECK_INTERVAL = 15000L;

	/**
	 * Starts true, so generation behaves as if the peer were up until a sample says otherwise. The
	 * first sample is taken as soon as run starts.
	 */
	private volatile boolean peerAlive = true;
	private volatile boolean running;

	/**
	 * @param agent the agent of this server, which runs the generation this monitor serves
	 */
	public NISystemEventPeerMonitor(NISystemEventAgent agent) {
		super("NISystemEventPeerMonitor");
		setDaemon(true);
	}

	public void run() {
		running = true;
		while (running) {
			boolean alive = NIPeerMonitor.PEER_MONITOR.isPeerAlive();
			if (alive != peerAlive) {
				logger.warning("Peer " + NIPeerMonitor.getPeerName() + (alive ? " is back: it raises the system events of its resources again"
						: " is down: this server raises the system events of its resources"));
				peerAlive = alive;
			}
			try {
				// An interrupt only shortens the sleep. The loop then ends if shutDown cleared
				// running, and otherwise samples again at once.
				Thread.sleep(CHECK_INTERVAL);
			} catch (InterruptedException e) {
				logger.debug_general("System event peer monitor interrupted");
			}
		}
	}

	/**
	 * @return true while the peer server is up (also before the first sample)
	 */
	public boolean isPeerAlive() {
		return peerAlive;
	}

	public void shutDown() {
		running = false;
		interrupt();
	}
}
