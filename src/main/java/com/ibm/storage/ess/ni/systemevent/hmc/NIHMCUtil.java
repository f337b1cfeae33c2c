/*
 * Decides whether this HMC raises system events, from its own server name and the peer monitor's
 * view of the other HMC.
 */
package com.ibm.storage.ess.ni.systemevent.hmc;

import com.ibm.storage.ess.ni.agent.cache.NIPeerMonitor;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;

/**
 * Helpers of the HMC side of system event generation.
 */
public class NIHMCUtil implements NIESSNIConstants {

	private NIHMCUtil() {
	}

	/**
	 * Of two HMCs only the leader raises the system events both would see: HMC1, or HMC2 while
	 * HMC1 is down. A single HMC always leads.
	 */
	public static boolean isHMCLeader() {
		// True unless this server is named HMC2_SERVER_NAME and its peer is alive; a server under
		// any other name always leads.
		return !HMC2_SERVER_NAME.equals(NIMessageRouterMetaData.getEssServerName())
				|| !NIPeerMonitor.PEER_MONITOR.isPeerAlive();
	}
}
