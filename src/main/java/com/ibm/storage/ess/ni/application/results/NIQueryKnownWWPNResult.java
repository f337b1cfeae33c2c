/*
 * Each WWPN is one long, which holds the 64-bit port name.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The host port WWPNs known to a storage image.
 */
public interface NIQueryKnownWWPNResult extends NIResult {
	public long[] getWWPNs();
}
