/*
 * Joins an array site with the array and rank built on it. The queried objects are kept as they
 * are, next to their IDs and the unit's own attributes such as RAID type, extent pool, extent
 * count and segment size flags. Only the array ID, rank ID and serial number can be changed, and
 * each of these setters records its name in the inherited list so that a modify command sends just
 * those. Everything else is fixed at construction.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySite;
import com.ibm.storage.ess.ni.application.resource.NIArraySiteConfiguration;
import com.ibm.storage.ess.ni.application.resource.NIMArray;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIDeviceAdapterPairID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIMArrayID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

/**
 * NIMArrayImpl is the implementation of NIMArray: the array site, and the array and rank made of it
 * (when there are), seen as one unit.
 */
public class NIMArrayImpl extends NIResourceImpl implements NIMArray {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only in the constructor; the setters below change the matching ID fields, never these
	 * objects.
	 */
	private NIArraySite arraySite;
	private NIArray array;
	private NIRank rank;
	private NIMArrayID id;
	/**
	 * IDs kept apart from the objects above, so they can be read or changed even when array or
	 * rank is null.
	 */
	private NIArraySiteID arraySiteID;
	private NIArrayID arrayID;
	private NIRankID rankID;
	private NIDeviceAdapterPairID deviceAdapterPairID;
	private int diskClass;
	private int configState;
	private String serialNumber;
	private NIRaidType raidType;
	private NIArraySiteConfiguration arraySiteConfiguration;
	private int dataState;
	private NIExtentPoolID extentPoolID;
	private int rankGroup;
	private NIExtentType extentType;
	private long numExtents;
	private int pendingAction;
	private int segmentSizeFlags;

	/**
	 * The site, array and rank are kept as queried (array and rank may be null); the other values are
	 * the unit's own.
	 */
	public NIMArrayImpl(NIArraySite arraySite, NIArray array, NIRank rank, NIMArrayID id, NIArraySiteID arraySiteID, NIArrayID arrayID, NIRankID rankID, String[] diskSerialNumbers, NIDeviceAdapterPairID deviceAdapterPairID, int diskCapacity, int diskRPM, String diskInterfaceType, int diskInterfaceRate, int diskClass, int configState, boolean diskEncryptionSupported, String serialNumber, NIRaidType raidType, NIArraySiteConfiguration arraySiteConfiguration, int dataState, NIExtentPoolID extentPoolID, int rankGroup, NIExtentType extentType, long numExtents, long errorCode, NIEncryptionGroupID encryptionGroupID, int diskFormFactor, int pendingAction, NIExtentPoolID targetExtentPool, int segmentSizeFlags) {
		// Objects and IDs are stored as given, with no check that each ID matches its object.
		this.arraySite = arraySite;
		this.array = array;
		this.rank = rank;
		this.id = id;
		this.arraySiteID = arraySiteID;
		this.arrayID = arrayID;
		this.rankID = rankID;
		this.deviceAdapterPairID = deviceAdapterPairID;
		this.diskClass = diskClass;
		this.configState = configState;
		this.serialNumber = serialNumber;
		this.raidType = raidType;
		this.arraySiteConfiguration = arraySiteConfiguration;
		this.dataState = dataState;
		this.extentPoolID = extentPoolID;
		this.rankGroup = rankGroup;
		this.extentType = extentType;
		this.numExtents = numExtents;
		this.pendingAction = pendingAction;
		this.segmentSizeFlags = segmentSizeFlags;
	}

	public NIResourceID getID() {
		// Returns the NIMArrayID, the unit's own ID, not the site, array or rank ID.
		return id;
	}

	public NIArraySite getArraySite() {
		return arraySite;
	}

	public NIArray getArray() {
		// Null when the site has no array; getArrayID may still hold an ID, since the two are
		// stored independently.
		return array;
	}

	public NIRank getRank() {
		return rank;
	}

	public NIArraySiteID getArraySiteID() {
		return arraySiteID;
	}

	public NIArrayID getArrayID() {
		return arrayID;
	}

	public void setArrayID(NIArrayID arrayID) {
		// Changes only the ID: getArray keeps returning the object from construction, so after
		// this call the two can disagree.
		addChangedMethod("setArrayID");
		this.arrayID = arrayID;
	}

	public NIRankID getRankID() {
		return rankID;
	}

	public void setRankID(NIRankID rankID) {
		// As with setArrayID, the NIRank from getRank is left as it was.
		addChangedMethod("setRankID");
		this.rankID = rankID;
	}

	public NIDeviceAdapterPairID getDeviceAdapterPairID() {
		return deviceAdapterPairID;
	}

	public int getDiskClass() {
		return diskClass;
	}

	public int getConfigState() {
		return configState;
	}

	public void setSerialNumber(String serialNumber) {
		// Recorded like the other setters, so a modify includes the new serial number.
		addChangedMethod("setSerialNumber");
		this.serialNumber = serialNumber;
	}

	public NIRaidType getRaidType() {
		return raidType;
	}

	public NIArraySiteConfiguration getArraySiteConfiguration() {
		return arraySiteConfiguration;
	}

	public int getDataState() {
		return dataState;
	}

	public NIExtentPoolID getExtentPoolID() {
		return extentPoolID;
	}

	public int getRankGroup() {
		return rankGroup;
	}

	public NIExtentType getExtentType() {
		return extentType;
	}

	public long getNumExtents() {
		return numExtents;
	}

	public int getPendingAction() {
		return pendingAction;
	}

	public int getSegmentSizeFlags() {
		return segmentSizeFlags;
	}
}
