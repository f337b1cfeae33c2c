/*
 * Returns the volume's HARD extents as an NIFbHARDExtent array, beside the NIResult outcome.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The HARD (hardware assisted resilient data) settings of a volume: its HARD extents.
 */
public interface NIQueryVolumeHARDResult extends NIResult {
	public NIFbHARDExtent[] getHARDExtents();
}
