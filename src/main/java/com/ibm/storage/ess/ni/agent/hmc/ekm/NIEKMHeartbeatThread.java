/*
 * Runs one daemon thread per JVM that test-connects over TCP to each active key server listed by
 * the domain service and stores each outcome as a success or failure time on that server. When two
 * HMCs are set, it also test-connects to the peer HMC's listen port, where the peer's listen
 * thread accepts and closes the connection. Until the domain service or the dual-HMC flag is set,
 * a pass skips that check. Both threads are held in static fields under the class lock.
 */
package com.ibm.storage.ess.ni.agent.hmc.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableEntry;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.services.NIDomainService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.List;

/**
 * Checks the paths of this HMC to its key servers: every interval it connects to each active key
 * server of the domain and records, for this HMC, the time of the last successful or failed
 * access. With two HMCs it also checks the path to the peer HMC, whose listen thread takes the
 * connection.
 */
public class NIEKMHeartbeatThread extends Thread {

	private static final Logger logger = NILoggerFactory.getLogger(NIEKMHeartbeatThread.class);

	/**
	 * 5 × 60 × 1000 = 300000 ms between the end of one pass and the start of the next.
	 */
	private static final long INTERVAL = 5 * 60 * 1000L;

	/**
	 * Milliseconds a test connection may take before it counts as failed.
	 */
	private static final int CONNECT_TIMEOUT = 10000;

	/** where each HMC takes the heartbeat connections of its peer */
	static final int HMC_LISTEN_PORT = 1733;

	private static NIEKMHeartbeatThread heartbeatThread = null;

	private static Thread hmcListenThread = null;

	/**
	 * Volatile, like the flag below, so a value set from another thread is seen at the next pass.
	 */
	private volatile NIDomainService dsa = null;

	private volatile boolean dualHMCsConfig = false;

	private NIEKMHeartbeatThread() {
		super("NIEKMHeartbeatThread");
		setDaemon(true);
	}

	/**
	 * @return the heartbeat thread, created (not started) on first use
	 */
	public static synchronized NIEKMHeartbeatThread getNIEKMHeartbeatThread() {
		// The thread is created once and shared; a Thread can be started only once, so callers
		// must start it at most once.
		if (heartbeatThread == null) {
			heartbeatThread = new NIEKMHeartbeatThread();
		}
		return heartbeatThread;
	}

	/**
	 * @return the heartbeat thread, null when none was created
	 */
	public static synchronized NIEKMHeartbeatThread getEKMHeartbeatThread() {
		return heartbeatThread;
	}

	/**
	 * @return the thread taking the peer HMC's heartbeat, null until started
	 */
	public static synchronized Thread getHMCListenThread() {
		return hmcListenThread;
	}

	public void setDomainServiceAgent(NIDomainService dsa) {
		this.dsa = dsa;
	}

	public void setDualHMCsConfig(boolean dualHMCsConfig) {
		this.dualHMCsConfig = dualHMCsConfig;
	}

	/**
	 * Starts taking the peer HMC's heartbeat connections; each is closed once taken.
	 */
	public synchronized void startHMCListenThread() {
		// The class lock guards hmcListenThread and is the same lock the listen thread takes when
		// it clears the field, so a second call while a listener runs does nothing.
		synchronized (NIEKMHeartbeatThread.class) {
			if (hmcListenThread != null) {
				return;
			}
			hmcListenThread = new Thread("NIEKMHMCListenThread") {
				public void run() {
					try (ServerSocket server = new ServerSocket(HMC_LISTEN_PORT)) {
						while (!isInterrupted()) {
							Socket peer = server.accept();
							logger.debug_detailed("Heartbeat of " + peer.getInetAddress() + " taken");
							peer.close();
						}
					} catch (IOException e) {
						logger.error("HMC heartbeat listener stopped: " + e);
					}
					// Clearing the field after the server socket is closed lets a later
					// startHMCListenThread open a new listener.
					synchronized (NIEKMHeartbeatThread.class) {
						hmcListenThread = null;
					}
				}
			};
			hmcListenThread.setDaemon(true);
			hmcListenThread.start();
		}
	}

	public void run() {
		while (true) {
			if (dsa != null) {
				checkKeyServers();
			}
			if (dualHMCsConfig) {
				checkPeerHMC();
			}
			try {
				// An interrupt here, or one already pending when the sleep begins, ends the
				// thread.
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				logger.debug_general("EKM heartbeat interrupted");
				return;
			}
		}
	}

	private void checkKeyServers() {
		List servers;
		try {
			NIConfigQueryResult result = dsa.getEkmServers();
			// A missing or failed result skips this pass's key server checks; the result code is
			// traced in hex.
			if (result == null || !result.isSuccessful()) {
				logger.debug_general("No key server list: " + (result == null ? "no result" : Integer.toHexString(result.getCode())));
				return;
			}
			servers = result.getResourceList();
		} catch (Exception e) {
			logger.throwable(e);
			return;
		}
		for (int i = 0; servers != null && i < servers.size(); i++) {
			NIEKMServerImpl server = (NIEKMServerImpl) servers.get(i);
			// Only active key servers are tested and updated; the others keep their recorded
			// times.
			if (server.getCondition() != NIEKMServer.ACTIVE_CONDITION) {
				continue;
			}
			boolean reached = connect(server.getIP(), server.getPort());
			if (reached) {
				server.setLastSuccessfulAccessDate(Calendar.getInstance());
			} else {
				server.setLastFailedAccessDate(Calendar.getInstance());
			}
			try {
				// Each server is written back on its own, so a failed update is logged and the
				// rest are still handled.
				dsa.modifyEkmServer(server);
			} catch (Exception e) {
				logger.throwable(e);
			}
		}
	}

	private void checkPeerHMC() {
		// HMC1 checks HMC2; any other server name checks HMC1.
		String peer = "HMC1".equals(NIMessageRouterMetaData.getEssServerName()) ? "HMC2" : "HMC1";
		NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(peer);
		if (entry == null) {
			logger.debug_general("Peer " + peer + " not known yet");
		} else if (!connect(entry.getPrimaryIP().getHostAddress(), HMC_LISTEN_PORT)) {
			logger.warning("Peer " + peer + " does not take the heartbeat");
		}
	}

	private static boolean connect(String host, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			return true;
		} catch (IOException e) {
			logger.debug_general("No connection to " + host + ":" + port + ": " + e.getMessage());
			return false;
		}
	}
}
