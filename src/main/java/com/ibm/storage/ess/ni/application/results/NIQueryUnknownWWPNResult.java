/*
 * Uses the same long WWPN array form as NIQueryKnownWWPNResult, for ports that are not configured.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The host port WWPNs logged in to a storage image but not configured.
 */
public interface NIQueryUnknownWWPNResult extends NIResult {
	public long[] getWWPNs();
}
