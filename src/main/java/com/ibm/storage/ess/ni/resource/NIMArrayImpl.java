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

	private NIArraySite arraySite;
	private NIArray array;
	private NIRank rank;
	private NIMArrayID id;
	private NIArraySiteID arraySiteID;
	private NIArrayID arrayID;
	private NIRankID rankID;
	private String[] diskSerialNumbers;
	private NIDeviceAdapterPairID deviceAdapterPairID;
	private int diskCapacity;
	private int diskRPM;
	private String diskInterfaceType;
	private int diskInterfaceRate;
	private int diskClass;
	private int configState;
	private boolean diskEncryptionSupported;
	private String serialNumber;
	private NIRaidType raidType;
	private NIArraySiteConfiguration arraySiteConfiguration;
	private int dataState;
	private NIExtentPoolID extentPoolID;
	private int rankGroup;
	private NIExtentType extentType;
	private long numExtents;
	private long errorCode;
	private NIEncryptionGroupID encryptionGroupID;
	private int diskFormFactor;
	private int pendingAction;
	private NIExtentPoolID targetExtentPool;
	private int segmentSizeFlags;

	/**
	 * The site, array and rank are kept as queried (array and rank may be null); the other values are
	 * the unit's own.
	 */
	public NIMArrayImpl(NIArraySite arraySite, NIArray array, NIRank rank, NIMArrayID id, NIArraySiteID arraySiteID, NIArrayID arrayID, NIRankID rankID, String[] diskSerialNumbers, NIDeviceAdapterPairID deviceAdapterPairID, int diskCapacity, int diskRPM, String diskInterfaceType, int diskInterfaceRate, int diskClass, int configState, boolean diskEncryptionSupported, String serialNumber, NIRaidType raidType, NIArraySiteConfiguration arraySiteConfiguration, int dataState, NIExtentPoolID extentPoolID, int rankGroup, NIExtentType extentType, long numExtents, long errorCode, NIEncryptionGroupID encryptionGroupID, int diskFormFactor, int pendingAction, NIExtentPoolID targetExtentPool, int segmentSizeFlags) {
		this.arraySite = arraySite;
		this.array = array;
		this.rank = rank;
		this.id = id;
		this.arraySiteID = arraySiteID;
		this.arrayID = arrayID;
		this.rankID = rankID;
		this.diskSerialNumbers = diskSerialNumbers;
		this.deviceAdapterPairID = deviceAdapterPairID;
		this.diskCapacity = diskCapacity;
		this.diskRPM = diskRPM;
		this.diskInterfaceType = diskInterfaceType;
		this.diskInterfaceRate = diskInterfaceRate;
		this.diskClass = diskClass;
		this.configState = configState;
		this.diskEncryptionSupported = diskEncryptionSupported;
		this.serialNumber = serialNumber;
		this.raidType = raidType;
		this.arraySiteConfiguration = arraySiteConfiguration;
		this.dataState = dataState;
		this.extentPoolID = extentPoolID;
		this.rankGroup = rankGroup;
		this.extentType = extentType;
		this.numExtents = numExtents;
		this.errorCode = errorCode;
		this.encryptionGroupID = encryptionGroupID;
		this.diskFormFactor = diskFormFactor;
		this.pendingAction = pendingAction;
		this.targetExtentPool = targetExtentPool;
		this.segmentSizeFlags = segmentSizeFlags;
	}

	public NIResourceID getID() {
		return id;
	}

	public NIArraySite getArraySite() {
		return arraySite;
	}

	public NIArray getArray() {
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
		addChangedMethod("setArrayID");
		this.arrayID = arrayID;
	}

	public NIRankID getRankID() {
		return rankID;
	}

	public void setRankID(NIRankID rankID) {
		addChangedMethod("setRankID");
		this.rankID = rankID;
	}

	public String[] getDiskSerialNumbers() {
		return diskSerialNumbers;
	}

	public NIDeviceAdapterPairID getDeviceAdapterPairID() {
		return deviceAdapterPairID;
	}

	public int getDiskCapacity() {
		return diskCapacity;
	}

	public int getDiskRPM() {
		return diskRPM;
	}

	public String getDiskInterfaceType() {
		return diskInterfaceType;
	}

	public int getDiskInterfaceRate() {
		return diskInterfaceRate;
	}

	public int getDiskClass() {
		return diskClass;
	}

	public int getConfigState() {
		return configState;
	}

	public boolean isDiskEncryptionSupported() {
		return diskEncryptionSupported;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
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

	public long getErrorCode() {
		return errorCode;
	}

	public NIEncryptionGroupID getEncryptionGroupID() {
		return encryptionGroupID;
	}

	public int getDiskFormFactor() {
		return diskFormFactor;
	}

	public int getPendingAction() {
		return pendingAction;
	}

	public NIExtentPoolID getTargetExtentPool() {
		return targetExtentPool;
	}

	public int getSegmentSizeFlags() {
		return segmentSizeFlags;
	}
}
