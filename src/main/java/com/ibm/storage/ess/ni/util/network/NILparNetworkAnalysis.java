package com.ibm.storage.ess.ni.util.network;

import com.ibm.storage.ess.logging.Logger;

import java.net.InetAddress;

/**
 * This class is for LPAR network analysis.
 *
 */

public class NILparNetworkAnalysis extends NINetworkAnalysis {
	/**
	 * Base path on the LPAR; getCommandDirectory appends "bin/", giving "/essni/bin/".
	 */
	private static final String ESSNI_PATH = "/essni/";

	/**
	 * Constructor.
	 * 
	 * @param destAddresses
	 * @param srcAddress
	 * @param logger
	 */
	NILparNetworkAnalysis(InetAddress[] destAddresses, String srcAddress, Logger logger) {
		super(destAddresses, srcAddress, logger);
	}

	@Override
	protected String getESSNIPath() {
		return ESSNI_PATH;
	}

}
