/*
 * Runs as a daemon thread that lists the storage images from the domain service once a minute and
 * checks the routing table for both nodes of each image. It compares each result with the previous
 * look, traces every change up or down, and starts the network analysis toward a node whose path
 * went down.
 */
package com.ibm.storage.ess.ni.agent.hmc.mrpd;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableEntry;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.util.network.NINetworkAnalysis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the message router paths of this HMC to the storage nodes of the domain: every
 * interval it looks whether each node of each storage image is reachable, and traces each change;
 * a path found down has the network analysis run toward the node.
 */
public class NIMrpdMonitor extends Thread {

	private static final Logger logger = NILoggerFactory.getLogger(NIMrpdMonitor.class);

	private static final long INTERVAL = 60000L;

	private final NIDomainService dsa;

	/** node name to whether it was reachable at the last look */
	private final Map<String, Boolean> reachable = new HashMap<String, Boolean>();

	/**
	 * @param dsa the domain service agent, null in simulator mode (nothing is watched then)
	 */
	public NIMrpdMonitor(NIDomainService dsa) {
		super("NIMrpdMonitor");
		setDaemon(true);
		this.dsa = dsa;
	}

	public void run() {
		// With a null domain service the loop never runs and the thread ends at once.
		while (dsa != null) {
			try {
				NIConfigQueryResult result = dsa.getESSs();
				List esses = result.isSuccessful() ? result.getResourceList() : null;
				for (int i = 0; esses != null && i < esses.size(); i++) {
					String ess = ((NIESS) esses.get(i)).getID().toString();
					// Each image gives two node names: its ID with "0" appended and its ID with
					// "1" appended.
					check(ess + "0");
					check(ess + "1");
				}
			} catch (Exception e) {
				logger.throwable(e);
			}
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void check(String node) {
		NIRoutingTableEntry entry = NIRoutingTable.getRoutingTable().get(node);
		// A node counts as reachable when it has a routing entry and either its primary or its
		// secondary path is online.
		Boolean now = Boolean.valueOf(entry != null && (entry.isEssOnline() || entry.isSecondaryEssOnline()));
		Boolean before = reachable.put(node, now);
		// The map is used only by this thread. At a node's first look the previous value is null,
		// so the first state is always traced, and a node that is down at its first look gets the
		// network analysis too.
		if (!now.equals(before)) {
			if (now.booleanValue()) {
				logger.debug_general("Path to node " + node + " is up");
			} else {
				logger.warning("Path to node " + node + " is down");
				NINetworkAnalysis.execNetworkAnalysisByMRAddress(new NIMessageRouterAddress(NIESSNIConstants.CHANNEL_LPAR, node),
						NIMessageRouterMetaData.getEssServerName(), logger);
			}
		}
	}
}
