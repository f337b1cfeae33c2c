/*
 * Works out the capacity an auxiliary volume is given, in its type's own unit, and holds the unit
 * sizes used to convert capacities of the logical configuration.
 */
package com.ibm.storage.ess.ni.constants;

import com.ibm.storage.ess.ni.application.results.NIAuxVolumeCapacityResult;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeCKDRepos;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeTypeCKDVR;
import com.ibm.storage.ess.ni.results.NIAuxVolumeCapacityResultImpl;

/**
 * Capacity units of the logical configuration, and the capacity an auxiliary volume really gets.
 */
public class NIConfigurationConstants {

	public static final long MBS_IN_ONE_GB = 1024L;

	public static final long BYTES_IN_ONE_GB_BIN = 1073741824L;

	/** A large extent: 1113 cylinders (CKD) or 2097152 blocks of 512 bytes (FB). */
	private static final long CYLINDERS_IN_EXTENT = 1113L;
	private static final long BLOCKS_IN_EXTENT = BYTES_IN_ONE_GB_BIN / 512;

	private NIConfigurationConstants() {
	}

	/**
	 * Auxiliary volumes are made of whole extents: the requested capacity (cylinders for the CKD
	 * types, 512-byte blocks for the FB types) is rounded up to the next extent. A negative
	 * request fails with code -1 (parameter invalid).
	 */
	public static NIAuxVolumeCapacityResult determineAuxVolumeCapacity(NIAuxVolumeType type, long capacity) {
		if (capacity < 0) {
			return new NIAuxVolumeCapacityResultImpl(false, -1, 0);
		}
		// Only the two CKD types count in cylinders; any other type, null included, counts in
		// 512-byte blocks.
		boolean ckd = type instanceof NIAuxVolumeTypeCKDRepos || type instanceof NIAuxVolumeTypeCKDVR;
		long unit = ckd ? CYLINDERS_IN_EXTENT : BLOCKS_IN_EXTENT;
		// Rounds up to whole extents: 1114 cylinders gives (1114 + 1112) / 1113 = 2 extents, so
		// 2226; a request of 0 gives 0.
		return new NIAuxVolumeCapacityResultImpl(true, 0, (capacity + unit - 1) / unit * unit);
	}
}
