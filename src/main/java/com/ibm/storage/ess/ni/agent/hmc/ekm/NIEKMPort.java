/*
 * Keeps, for the whole JVM, the set of ports already enabled, so each valid port is traced the
 * first time it is enabled and ignored afterwards.
 */
package com.ibm.storage.ess.ni.agent.hmc.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * The outbound ports the HMC reaches its key and authentication servers on. Enabling a port
 * records it, once, in the trace.
 */
public final class NIEKMPort {

	private static final Logger logger = NILoggerFactory.getLogger(NIEKMPort.class);

	private static final Set<Integer> enabled = new HashSet<Integer>();

	private NIEKMPort() {
	}

	/**
	 * @param port the port; -1 (a URL without port) and other invalid values are ignored
	 */
	public static synchronized void enable(int port) {
		// Valid ports are 1 to 65535; 0, -1 and larger values are warned about on every call.
		if (port <= 0 || port > 65535) {
			logger.warning("Port " + port + " not enabled: not a valid port");
		} else if (enabled.add(Integer.valueOf(port))) {
			logger.debug_general("Outbound port " + port + " enabled");
		}
	}
}
