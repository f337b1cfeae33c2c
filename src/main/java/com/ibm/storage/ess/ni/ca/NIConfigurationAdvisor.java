/*
 * Wraps the logical configuration service for queries of ranks, arrays and array sites. A failed
 * or missing query result is turned into an NIQueryFailureCAException instead of an empty array.
 * The class also offers static conversions between blocks, cylinders, megabytes, extents and GiB,
 * the display names of volumes and pools, and over-provisioning ratios computed from a pool's
 * extent descriptors. Only the query methods use the service; every conversion is stateless and
 * can be called without an instance.
 */
package com.ibm.storage.ess.ni.ca;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIExtentDescriptorsResult;
import com.ibm.storage.ess.ni.application.results.NIRealExtentDescriptor;
import com.ibm.storage.ess.ni.application.results.NIVirtualExtentDescriptor;
import com.ibm.storage.ess.ni.exception.NIQueryFailureCAException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIExtentTypeCKD;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

import java.util.List;

/**
 * The configuration advisor: reads the ranks, arrays and array sites of a storage image through
 * the logical configuration service, and converts between the capacity units of the storage
 * system (512-byte blocks, CKD cylinders, megabytes, large and small extents).
 */
public class NIConfigurationAdvisor {

	private static final Logger logger = NILoggerFactory.getLogger(NIConfigurationAdvisor.class);

	/** Bytes in a CKD cylinder (15 tracks of 56664 bytes). */
	private static final long BYTES_IN_CYLINDER = 849960L;
	/** Cylinders in a large CKD extent and in a small one. */
	private static final long CYLINDERS_IN_EXTENT = 1113L;
	private static final long CYLINDERS_IN_SMALL_EXTENT = 21L;
	/** 512-byte blocks in a large FB extent (1 GiB) and in a megabyte. */
	private static final long BLOCKS_IN_EXTENT = 2097152L;
	private static final long BLOCKS_IN_MB = 2048L;
	/** Megabytes in a small FB extent. */
	private static final long MBS_IN_SMALL_EXTENT = 16L;
	private static final double BYTES_IN_GIB = 1073741824.0;

	private NILogicalConfigurationService logicalService;

	public NIConfigurationAdvisor(NILogicalConfigurationService logicalService) {
		this.logicalService = logicalService;
	}

	public NILogicalConfigurationService getLogicalService() {
		return logicalService;
	}

	public NIRank[] getImageRanks(NIESSID ess) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException, NIQueryFailureCAException {
		// resources returns the raw list; toArray with a typed empty array gives an array of the
		// right element type for the cast.
		return (NIRank[]) resources(logicalService.getRanks(ess), "ranks").toArray(new NIRank[0]);
	}

	public NIArray[] getImageArrays(NIESSID ess) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException, NIQueryFailureCAException {
		return (NIArray[]) resources(logicalService.getArrays(ess), "arrays").toArray(new NIArray[0]);
	}

	public NIArraySite[] getImageArraySites(NIESSID ess) throws NIUnavailableServerException, NIServerException,
			NIUnsupportedException, NIUnauthorizedServerException, NIQueryFailureCAException {
		return (NIArraySite[]) resources(logicalService.getArraySites(ess), "array sites").toArray(new NIArraySite[0]);
	}

	/**
	 * A null result and an unsuccessful one are treated alike. The message includes the code only
	 * when a result object exists.
	 */
	private static List resources(NIConfigQueryResult result, String what) throws NIQueryFailureCAException {
		if (result == null || !result.isSuccessful()) {
			String msg = "Query of " + what + " failed" + (result == null ? "" : " with code " + result.getCode());
			logger.error(msg);
			throw new NIQueryFailureCAException(msg);
		}
		return result.getResourceList();
	}

	/**
	 * The name of a volume as events show it: the user name followed by the volume ID.
	 */
	public static String decorateVolumeName(String userName, NIVolumeID id) {
		return decorate(userName, String.valueOf(id));
	}

	/**
	 * The name of an extent pool as events show it: the user name followed by P and the number.
	 */
	public static String decoratePoolName(String userName, int poolNumber) {
		return decorate(userName, "P" + poolNumber);
	}

	private static String decorate(String userName, String id) {
		// A null, empty or blank user name yields only the ID. decoratePoolName(null, 2) gives
		// "P2", and decoratePoolName("prod", 2) gives "prod (P2)".
		if (userName == null || userName.trim().length() == 0) {
			return id;
		}
		return userName + " (" + id + ")";
	}

	public static double convertCylindersToGiB(long cylinders) {
		// The product is formed in long before the division by the double. For 1113 cylinders that
		// is 946005480 bytes, about 0.881 GiB.
		return cylinders * BYTES_IN_CYLINDER / BYTES_IN_GIB;
	}

	/**
	 * Large extents needed for the cylinders (rounded up).
	 */
	public static long convertCylindersToExtents(long cylinders) {
		// For example, 1114 cylinders gives (1114 + 1112) / 1113 = 2 extents.
		return roundUp(cylinders, CYLINDERS_IN_EXTENT);
	}

	/**
	 * Small extents needed for the cylinders (rounded up).
	 */
	public static long convertCylindersToSmallExtents(long cylinders) {
		// For example, 21 cylinders gives 1 small extent and 22 gives 2.
		return roundUp(cylinders, CYLINDERS_IN_SMALL_EXTENT);
	}

	/**
	 * Large extents needed for the 512-byte blocks (rounded up).
	 */
	public static long convertBlocksToExtentsMethod(long blocks) {
		return roundUp(blocks, BLOCKS_IN_EXTENT);
	}

	/**
	 * Small extents needed for the megabytes (rounded up).
	 */
	public static long convertMegabytesToSmallExtents(long megabytes) {
		return roundUp(megabytes, MBS_IN_SMALL_EXTENT);
	}

	public static long convertMBToBlocks(long megabytes) {
		// 1 MB is 2048 blocks of 512 bytes.
		return megabytes * BLOCKS_IN_MB;
	}

	public static double convertMegabytesToGB(long megabytes) {
		// Divides by 1024, so the result is binary gigabytes; 2048 MB gives 2.0.
		return megabytes / 1024.0;
	}

	/**
	 * The binary gigabytes in a number of large extents of the given type: one per FB extent,
	 * 1113 cylinders per CKD extent.
	 */
	public static double convertExtentsToBinaryGB(long extents, NIExtentType type) {
		if (type instanceof NIExtentTypeCKD) {
			return convertCylindersToGiB(extents * CYLINDERS_IN_EXTENT);
		}
		// An FB extent is 1 GiB, so the count itself is the answer. Any type other than CKD is
		// treated as FB.
		return extents;
	}

	private static long roundUp(long value, long unit) {
		// Ceiling division; zero and negative values give 0 rather than a negative count.
		return value <= 0 ? 0 : (value + unit - 1) / unit;
	}

	/**
	 * Virtual capacity of the pool over its real capacity; 0 when either is unknown.
	 */
	public static double getOverProvisionRatio(NIExtentDescriptorsResult descriptors, NIExtentPool pool) {
		NIVirtualExtentDescriptor ved = descriptors.getVirtualExtentDescriptor();
		// The pool argument is not consulted; only the descriptors decide the result.
		return ved == null ? 0 : ratio(ved.getTotalVirtualCapOfExtentPool(), descriptors);
	}

	/**
	 * Capacity allocated to extent space efficient volumes over the real capacity of the pool.
	 */
	public static double getESEOverProvisionRatio(NIExtentDescriptorsResult descriptors, NIExtentPool pool) {
		NIVirtualExtentDescriptor ved = descriptors.getVirtualExtentDescriptor();
		return ved == null ? 0 : ratio(ved.getCapAllocatedVirExtsOnESE(), descriptors);
	}

	/**
	 * Capacity allocated to track space efficient volumes (whose data lives in the repository)
	 * over the real capacity of the pool.
	 */
	public static double getRepOverProvisionRatio(NIExtentDescriptorsResult descriptors) {
		NIVirtualExtentDescriptor ved = descriptors.getVirtualExtentDescriptor();
		return ved == null ? 0 : ratio(ved.getCapAllocatedVirExtsOnTSE(), descriptors);
	}

	private static double ratio(long virtual, NIExtentDescriptorsResult descriptors) {
		NIRealExtentDescriptor red = descriptors.getRealExtentDescriptor();
		// Guards against a missing real descriptor and a zero capacity, so the ratio is 0 instead
		// of a division by zero.
		if (red == null || red.getTotalRealCapOfExtentPool() <= 0) {
			return 0;
		}
		// The cast makes the division floating point: 300 over 100 gives 3.0, and 150 over 100
		// gives 1.5.
		return (double) virtual / red.getTotalRealCapOfExtentPool();
	}
}
