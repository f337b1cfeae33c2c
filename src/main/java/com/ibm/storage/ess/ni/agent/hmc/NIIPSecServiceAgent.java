package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * The HMC's IPSec daemon, handled through the console's ipsec command.
 */
public class NIIPSecServiceAgent {

	private static final Logger logger = NILoggerFactory.getLogger(NIIPSecServiceAgent.class);

	private NIIPSecServiceAgent() {
	}

	/**
	 * @return true when "ipsec status" reports the daemon running (exit status 0); false when it
	 *         does not, or the command cannot be run on this machine
	 */
	public static boolean isIPSecDaemonRunning() {
		try {
			Process p = new ProcessBuilder("ipsec", "status").redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			return p.waitFor() == 0;
		} catch (Exception e) {
			logger.debug_general("ipsec status could not be run: " + e);
			return false;
		}
	}
}
