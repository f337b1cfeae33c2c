package com.ibm.storage.ess.ni.util.network;

import com.ibm.storage.ess.logging.Logger;

import java.net.InetAddress;

/**
 * This class is for HMC network analysis.
 *
 */
public class NIHMCNetworkAnalysis extends NINetworkAnalysis {
	/**
	 * Base path on the HMC; getCommandDirectory appends "bin/", giving "/opt/essni/bin/".
	 */
	private static final String ESSNI_PATH = "/opt/essni/";

	/**
	 * Constructor.
	 * 
	 * @param destAddresses
	 * @param srcAddress
	 * @param logger
	 */
	NIHMCNetworkAnalysis(InetAddress[] destAddresses, String srcAddress, Logger logger) {
		super(destAddresses, srcAddress, logger);
	}

	@Override
	protected String getESSNIPath() {
		return ESSNI_PATH;
	}

}
