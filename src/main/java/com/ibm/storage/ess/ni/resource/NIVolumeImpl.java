/*
 * Holds a volume's attributes and reports each change through addChangedMethod before a setter
 * stores its value. isAttriEquals decides whether two volumes could be created together by
 * comparing every creation attribute except ID and name through the null-tolerant same helper.
 * isCapacityValid prefers the requested capacity over the current one, and compareTo orders
 * volumes through the ID's own Comparable.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataType;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;
import com.ibm.storage.ess.ni.option.config.NIVolumeType;

/**
 * NIVolumeImpl is the implementation of NIVolume. Volumes sort by ID.
 */
public class NIVolumeImpl extends NIResourceImpl implements NIVolume, Comparable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final: setID replaces it without recording a change, and compareTo orders by it.
	 */
	private NIVolumeID id;
	private String userName;
	private NIDeviceType deviceType;
	private NIVolumeType volumeType;
	private NIDataType dataType;
	private long capacity;
	/**
	 * Zero means no capacity was requested; isCapacityValid then falls back to capacity.
	 */
	private long requestedCapacity;
	private NIExtentPoolID extentPool;
	private NIExtentPoolID preExtentPool;
	private NIVolumeID originalBaseVolumeID;
	private String serialNumber;
	private NIAddressGroupID addressGroup;
	private NIVolumeGroupID aliasMapVolumeGroup;
	private boolean alias;
	private int mtm;
	private int accessState;
	private int dataState;
	private int configState;
	private int extentAllocationMethod;
	private int writeCacheMode;
	private int storageAllocationMethod;
	private int errorCode;
	private NIPerformanceGroupID performanceGroup;
	private NIResourceGroupID resourceGroup;

	/**
	 * A volume as the storage facility reports it.
	 */
	public NIVolumeImpl(NIVolumeID id, String userName, NIDeviceType deviceType, NIVolumeType volumeType, NIDataType dataType, long capacity, long requestedCapacity, NIExtentPoolID extentPool, NIExtentPoolID preExtentPool, NIVolumeID originalBaseVolumeID, String serialNumber, NIAddressGroupID addressGroup, NIVolumeGroupID aliasMapVolumeGroup, boolean alias, int mtm, int accessState, int dataState, int configState, int extentAllocationMethod, int writeCacheMode, int storageAllocationMethod, int errorCode, NIPerformanceGroupID performanceGroup, NIResourceGroupID resourceGroup) {
		// Every argument is stored as given, without checks; object arguments are kept by
		// reference.
		this.id = id;
		this.userName = userName;
		this.deviceType = deviceType;
		this.volumeType = volumeType;
		this.dataType = dataType;
		this.capacity = capacity;
		this.requestedCapacity = requestedCapacity;
		this.extentPool = extentPool;
		this.preExtentPool = preExtentPool;
		this.originalBaseVolumeID = originalBaseVolumeID;
		this.serialNumber = serialNumber;
		this.addressGroup = addressGroup;
		this.aliasMapVolumeGroup = aliasMapVolumeGroup;
		this.alias = alias;
		this.mtm = mtm;
		this.accessState = accessState;
		this.dataState = dataState;
		this.configState = configState;
		this.extentAllocationMethod = extentAllocationMethod;
		this.writeCacheMode = writeCacheMode;
		this.storageAllocationMethod = storageAllocationMethod;
		this.errorCode = errorCode;
		this.performanceGroup = performanceGroup;
		this.resourceGroup = resourceGroup;
	}

	public NIResourceID getID() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		// Like the other setters, it records the method name before storing the value; fields
		// without setters keep the constructor's value.
		addChangedMethod("setUserName");
		this.userName = userName;
	}

	public NIDeviceType getDeviceType() {
		return deviceType;
	}

	public NIVolumeType getVolumeType() {
		return volumeType;
	}

	public NIDataType getDataType() {
		return dataType;
	}

	public void setDataType(NIDataType dataType) {
		addChangedMethod("setDataType");
		this.dataType = dataType;
	}

	public long getCapacity() {
		return capacity;
	}

	public long getRequestedCapacity() {
		return requestedCapacity;
	}

	public void setRequestedCapacity(long requestedCapacity) {
		addChangedMethod("setRequestedCapacity");
		this.requestedCapacity = requestedCapacity;
	}

	public NIExtentPoolID getExtentPool() {
		return extentPool;
	}

	public void setExtentPool(NIExtentPoolID extentPool) {
		addChangedMethod("setExtentPool");
		this.extentPool = extentPool;
	}

	public NIExtentPoolID getPreExtentPool() {
		return preExtentPool;
	}

	public NIVolumeID getOriginalBaseVolumeID() {
		return originalBaseVolumeID;
	}

	public void setOriginalBaseVolumeID(NIVolumeID originalBaseVolumeID) {
		addChangedMethod("setOriginalBaseVolumeID");
		this.originalBaseVolumeID = originalBaseVolumeID;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public NIAddressGroupID getAddressGroup() {
		return addressGroup;
	}

	public NIVolumeGroupID getAliasMapVolumeGroup() {
		return aliasMapVolumeGroup;
	}

	public boolean isAlias() {
		return alias;
	}

	public int getMTM() {
		return mtm;
	}

	public int getAccessState() {
		return accessState;
	}

	public int getDataState() {
		return dataState;
	}

	public int getConfigState() {
		return configState;
	}

	public int getExtentAllocationMethod() {
		return extentAllocationMethod;
	}

	public void setExtentAllocationMethod(int extentAllocationMethod) {
		addChangedMethod("setExtentAllocationMethod");
		this.extentAllocationMethod = extentAllocationMethod;
	}

	public int getWriteCacheMode() {
		return writeCacheMode;
	}

	public void setWriteCacheMode(int writeCacheMode) {
		addChangedMethod("setWriteCacheMode");
		this.writeCacheMode = writeCacheMode;
	}

	public int getStorageAllocationMethod() {
		return storageAllocationMethod;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public NIPerformanceGroupID getPerformanceGroup() {
		return performanceGroup;
	}

	public void setPerformanceGroup(NIPerformanceGroupID performanceGroup) {
		addChangedMethod("setPerformanceGroup");
		this.performanceGroup = performanceGroup;
	}

	public NIResourceGroupID getResourceGroup() {
		return resourceGroup;
	}

	public void setResourceGroup(NIResourceGroupID resourceGroup) {
		addChangedMethod("setResourceGroup");
		this.resourceGroup = resourceGroup;
	}

	/**
	 * Not recorded as a change: the ID names the volume a command is about.
	 */
	public void setID(NIVolumeID id) {
		this.id = id;
	}

	/**
	 * Whether the capacity to create or change to is positive: the requested one when set, else
	 * the current one.
	 */
	public boolean isCapacityValid() {
		// Example: requested 0 and capacity 10 tests 10 and gives true; requested -1 tests -1 and
		// gives false even when capacity is positive.
		return (requestedCapacity != 0 ? requestedCapacity : capacity) > 0;
	}

	/**
	 * Whether the other volume has the same attributes as this one apart from its ID and name,
	 * so that both can be created with one command.
	 */
	public boolean isAttriEquals(NIVolumeImpl other) {
		// A null other gives false, and two nulls count as equal. Not compared are the serial
		// number, address group, alias settings, machine type, states, error code, pre-extent pool
		// and original base volume.
		return other != null && same(deviceType, other.deviceType) && same(volumeType, other.volumeType)
				&& same(dataType, other.dataType) && capacity == other.capacity
				&& requestedCapacity == other.requestedCapacity && same(extentPool, other.extentPool)
				&& extentAllocationMethod == other.extentAllocationMethod
				&& storageAllocationMethod == other.storageAllocationMethod
				&& writeCacheMode == other.writeCacheMode && same(performanceGroup, other.performanceGroup)
				&& same(resourceGroup, other.resourceGroup);
	}

	private static boolean same(Object a, Object b) {
		// A null first value equals only a null second one, without calling equals; otherwise the
		// first value's equals decides.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Volumes sort by their IDs.
	 */
	public int compareTo(Object other) {
		// The ID is cast to Comparable, so an ID class without it throws ClassCastException; the
		// argument must be an NIVolumeImpl, and a null ID throws NullPointerException.
		return ((Comparable) id).compareTo(((NIVolumeImpl) other).id);
	}
}
