package com.ibm.storage.ess.ni.util.network;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTable;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableEntry;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.util.NIProcessUtil;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This class runs a network analysis script toward the destination addresses.
 *
 */
public abstract class NINetworkAnalysis implements Runnable {

	protected Logger logger;
	protected InetAddress[] destAddresses; // Addresses of the targeted server.
	protected String srcAddress;
	/**
	 * Destination keys under analysis, shared by all subclasses and guarded by locking the set, so
	 * each key has at most one script run at a time.
	 */
	private static Set<String> runningSet = new HashSet<String>();

	/**
	 * An exit code of FAILED from the script run means it could not be executed, unlike other
	 * non-zero codes.
	 */
	public static final int FAILED = -1;
	public static final int SUCCESS = 0;

	protected static final String command = "niNetworkAnalysis.sh";

	/**
	 * Constructor.
	 * 
	 * @param destAddresses
	 *            Array of InetAddress of targeted server. This can be more than one address depends on server type.
	 * @param srcAddress
	 * @param logger
	 *            Where used to send message when failure happen.
	 */
	NINetworkAnalysis(InetAddress[] destAddresses, String srcAddress, Logger logger) {
		this.destAddresses = destAddresses;
		this.srcAddress = srcAddress;
		this.logger = logger;
	}

	protected String getCommandDirectory() {
		// The base path must end with a slash; "/opt/essni/" gives "/opt/essni/bin/".
		return getESSNIPath() + "bin/";
	}

	protected abstract String getESSNIPath();

	protected String getSrcAddressString() {
		if (srcAddress == null) {
			return "Unknown";
		} else {
			return srcAddress;
		}
	}

	/**
	 * Null entries and entries without a host address are dropped, so the result may be shorter
	 * than destAddresses; these become the script arguments.
	 */
	protected String[] getDestAddressArray() {
		if (destAddresses == null || destAddresses.length == 0) {
			return new String[0];
		}

		ArrayList<String> addressList = new ArrayList<String>();
		for (int i = 0; i < destAddresses.length; i++) {
			if (destAddresses[i] == null || destAddresses[i].getHostAddress() == null) {
				continue;
			}
			addressList.add(destAddresses[i].getHostAddress());
		}
		return addressList.toArray(new String[addressList.size()]);
	}

	protected String getDestAddressString() {
		if (destAddresses == null || destAddresses.length == 0) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < destAddresses.length; i++) {
			if (destAddresses[i] == null || destAddresses[i].getHostAddress() == null
					|| destAddresses[i].getHostAddress().trim().length() <= 0) {
				continue;
			}
			if (i > 0) {
				sb.append("_");
			}
			sb.append(destAddresses[i].getHostAddress());
		}

		return sb.toString();
	}

	/**
	 * Run network analysis test.
	 */
	@Override
	public void run() {
		// The same key names the destination in log messages and in runningSet.
		String addressString = getDestAddressString();
		if (addressString == "") {
			return;
		}

		// The contains check and the add share one lock, so concurrent requests for one
		// destination cannot both start the script.
		synchronized (runningSet) {
			if (runningSet.contains(addressString)) {
				logger.debug_general("Network analysis to " + addressString + " is running. Quit");
				return;
			} else {
				runningSet.add(addressString);
			}
		}

		try {
			logger.debug_general("Run network analysis from " + getSrcAddressString() + " to " + addressString + ".");
			// The script runs to completion on this thread, so the key stays claimed until it
			// exits.
			int rc = NIProcessUtil.runAndGetExitCode(getCommandDirectory() + command, getDestAddressArray(), null, null);
			logger.debug_general("network analysis exited with code " + rc + ".");

			if (rc == FAILED) {
				logger.warning("Failed to execute network analysis.");
			} else if (rc != SUCCESS) {
				logger.warning("Maybe a Network problem from " + getSrcAddressString() + " to " + addressString + ", please check network.");
			}
		} catch (Exception e) {
			logger.throwable(e);
		} finally {
			// Done in finally so the key is released even when the script run throws, letting
			// later analyses of this destination proceed.
			synchronized (runningSet) {
				runningSet.remove(addressString);
			}
		}

	}

	/**
	 * Exec network test from server to server.
	 * 
	 * @param messageRouterAddress
	 *            Target message router address.
	 * @param logger
	 *            Where send message to when find network problem.
	 * @return -1 if exec network analysis failed; otherwise, 0.
	 */
	public static final int execNetworkAnalysisByMRAddress(NIMessageRouterAddress messageRouterAddress, String srcAddress, Logger logger) {
		if (messageRouterAddress == null || logger == null) {
			return FAILED;
		}

		String destAddress = messageRouterAddress.getEssServerName();

		NIRoutingTableEntry routingTableEntry = NIRoutingTable.getRoutingTable().get(destAddress);
		if (routingTableEntry == null) {
			logger.debug_general("Network Analysis: Routing table entry for " + destAddress + " not found!");
			return FAILED;
		}

		// Either IP may be null; such entries are skipped when building the key and the script
		// arguments.
		InetAddress[] destAddresses = { routingTableEntry.getPrimaryIP(), routingTableEntry.getSecondaryIP() };

		NINetworkAnalysis NINetworkAnalysis = null;
		int channelId = messageRouterAddress.getProcessChannelID();
		// The channel decides which install path the script runs from; any other channel gets no
		// analysis.
		switch (channelId) {
		case 1: // HMC channel
			NINetworkAnalysis = new NIHMCNetworkAnalysis(destAddresses, srcAddress, logger);
			break;
		case 4: // LPAR channel
			NINetworkAnalysis = new NILparNetworkAnalysis(destAddresses, srcAddress, logger);
			break;
		default:
			logger.warning("Network Analysis: Unsupported destination, channel ID=" + channelId + ".");
			return FAILED;
		}

		// SUCCESS only means the thread was started; the script result is logged, never returned.
		new Thread(NINetworkAnalysis).start();

		return SUCCESS;
	}

	/**
	 * Exec network analysis. This is for HMC to call. Here we only care about if HMC can communicate with NI or not.
	 * 
	 * @param inetAddress
	 *            Target InetAddress.
	 * @param logger
	 *            Where send info to when found anything weird.
	 * @return -1 if exec network analysis failed; otherwise, 0.
	 */
	public static final int execNetworkAnalysisByClientAddress(InetAddress inetAddress, Logger logger) {
		if (inetAddress == null || logger == null) {
			return FAILED;
		}

		InetAddress[] destAddresses = { inetAddress, };
		// Whether this file exists decides if the source is reported as "HMC1" or "HMC2" in the
		// log text.
		String srcAddress = new File("/opt/esshmc/data/hmcprimary").isFile() ? "HMC1" : "HMC2";
		NINetworkAnalysis NINetworkAnalysis = new NIHMCNetworkAnalysis(destAddresses, srcAddress, logger);
		Thread thread = new Thread(NINetworkAnalysis);
		thread.start();
		return SUCCESS;
	}
}
