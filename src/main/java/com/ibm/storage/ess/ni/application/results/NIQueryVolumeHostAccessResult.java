/*
 * Hands back the WWPNs as raw long values, one per host port.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The host access of a volume: the WWPNs of the host ports logged in to it.
 */
public interface NIQueryVolumeHostAccessResult extends NIResult {
	public long[] getWWPNs();
}
