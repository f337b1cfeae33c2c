/*
 * Each public method is a named entry point onto one of two shared shifts, toNI or toRas, so every
 * control uses the same offset-by-one rule.
 */
package com.ibm.storage.ess.ni.converters;

/**
 * Converts the storage image's control values between the numbers the node's resource manager
 * (RAS) uses and the numbers the NI objects carry. RAS counts each control from 0; NI counts the
 * same settings from 1 (for example smart tier migration: RAS 0 disabled, 1 hybrid, 2 all is NI
 * 1, 2, 3). A negative RAS value means the control is not supported and is passed through as is.
 */
public class NIMiscConverter {

	/**
	 * RAS 0 gives NI 1, RAS 2 gives NI 3, and RAS -1 stays -1.
	 */
	private static int toNI(int rasValue) {
		return (rasValue < 0) ? rasValue : rasValue + 1;
	}

	/**
	 * Values below 1 pass unchanged, so NI 0 gives RAS 0 while RAS 0 gives NI 1; only values of 1
	 * and up, and negatives, round-trip.
	 */
	private static int toRas(int niValue) {
		return (niValue < 1) ? niValue : niValue - 1;
	}

	/**
	 * Smart tier mode and its monitoring mode have only a RAS-to-NI method here.
	 */
	public static int toNISmartTierMode(int rasValue) {
		return toNI(rasValue);
	}

	public static int toNISmartTierMonitoringMode(int rasValue) {
		return toNI(rasValue);
	}

	public static int toNiIoPriorityManagementMode(int rasValue) {
		return toNI(rasValue);
	}

	public static int toRsIoPriorityManagementMode(int niValue) {
		return toRas(niValue);
	}

	public static int toNiMirrorCoordinationMode(int rasValue) {
		return toNI(rasValue);
	}

	public static int toRsMirrorCoordinationMode(int niValue) {
		return toRas(niValue);
	}

	public static int toNiSSDRaid10SwitchStatus(int rasValue) {
		return toNI(rasValue);
	}

	public static int toNiNLRaid10SwitchStatus(int rasValue) {
		return toNI(rasValue);
	}

	public static int toNiSSDRaid6SwitchStatus(int rasValue) {
		return toNI(rasValue);
	}

	public static int toNiSpaceReservation(int rasValue) {
		return toNI(rasValue);
	}

	public static int toRsETSpaceReservation(int niValue) {
		return toRas(niValue);
	}

	public static int toNIETAllocationOrder(int rasValue) {
		return toNI(rasValue);
	}

	public static int toRsETAllocationOrder(int niValue) {
		return toRas(niValue);
	}

	/**
	 * RAS 1 (enabled) gives NI 2, which allows RAID 5 arrays on drives of 1 TB and more.
	 */
	public static int toNIRaid5ArrayLargeCapacity(int rasValue) {
		return toNI(rasValue);
	}

	/**
	 * RAS lists the interface ids of a drive with -1 in unused slots; those are dropped. A null
	 * list gives an empty one.
	 */
	public static int[] toInterfaceID(int[] rasIDs) {
		if (rasIDs == null) {
			return new int[0];
		}
		// Sized for the case where no slot is unused, then cut down to the n ids kept.
		int[] ids = new int[rasIDs.length];
		int n = 0;
		for (int i = 0; i < rasIDs.length; i++) {
			// Keeps order and zero: {3, -1, 0, -1} gives {3, 0}.
			if (rasIDs[i] >= 0) {
				ids[n++] = rasIDs[i];
			}
		}
		return java.util.Arrays.copyOf(ids, n);
	}
}
