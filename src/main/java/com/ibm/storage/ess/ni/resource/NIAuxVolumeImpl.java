/*
 * Describes an auxiliary volume in two forms. The short constructor describes a volume to create:
 * usable and allocated capacity, the track threshold and status, and both states stay zero. The
 * long constructor carries everything the storage facility reports. Only the requested capacity
 * and the logical track threshold can change, and each setter records its own name through
 * addChangedMethod before storing the value.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;

/**
 * NIAuxVolumeImpl is the implementation of NIAuxVolume.
 */
public class NIAuxVolumeImpl extends NIResourceImpl implements NIAuxVolume {

	private static final long serialVersionUID = 1L;

	private NIAuxVolumeID id;
	private String userName;
	private NIExtentPoolID extentPool;
	private NIAuxVolumeType auxVolumeType;
	/**
	 * capacityRequested is set by both constructors, while capacityUsable and capacityAllocated
	 * are filled only by the reporting constructor.
	 */
	private long capacityRequested;
	private long capacityUsable;
	private long capacityAllocated;
	private int logicalTrackThreshold;
	private int logicalTrackStatus;
	private int dataState;
	private int configState;

	/**
	 * An auxiliary volume to create.
	 */
	public NIAuxVolumeImpl(NIAuxVolumeID id, String userName, NIExtentPoolID extentPool, NIAuxVolumeType auxVolumeType, long capacityRequested) {
		this.id = id;
		this.userName = userName;
		this.extentPool = extentPool;
		this.auxVolumeType = auxVolumeType;
		this.capacityRequested = capacityRequested;
	}

	/**
	 * An auxiliary volume as the storage facility reports it.
	 */
	public NIAuxVolumeImpl(NIAuxVolumeID id, String userName, NIExtentPoolID extentPool, NIAuxVolumeType auxVolumeType, long capacityRequested, long capacityUsable, long capacityAllocated, int logicalTrackThreshold, int logicalTrackStatus, int dataState, int configState) {
		this.id = id;
		this.userName = userName;
		this.extentPool = extentPool;
		this.auxVolumeType = auxVolumeType;
		this.capacityRequested = capacityRequested;
		this.capacityUsable = capacityUsable;
		this.capacityAllocated = capacityAllocated;
		this.logicalTrackThreshold = logicalTrackThreshold;
		this.logicalTrackStatus = logicalTrackStatus;
		this.dataState = dataState;
		this.configState = configState;
	}

	public NIResourceID getID() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public NIExtentPoolID getExtentPool() {
		return extentPool;
	}

	public NIAuxVolumeType getAuxVolumeType() {
		return auxVolumeType;
	}

	public long getCapacityRequested() {
		return capacityRequested;
	}

	public void setCapacityRequested(long capacityRequested) {
		// The change is recorded before the value is stored, so a modified object lists this
		// setter among its changed methods.
		addChangedMethod("setCapacityRequested");
		this.capacityRequested = capacityRequested;
	}

	public long getCapacityUsable() {
		return capacityUsable;
	}

	public long getCapacityAllocated() {
		return capacityAllocated;
	}

	public int getLogicalTrackThreshold() {
		return logicalTrackThreshold;
	}

	public void setLogicalTrackThreshold(int logicalTrackThreshold) {
		// Recorded the same way as the capacity change, before the value is stored.
		addChangedMethod("setLogicalTrackThreshold");
		this.logicalTrackThreshold = logicalTrackThreshold;
	}

	public int getLogicalTrackStatus() {
		return logicalTrackStatus;
	}

	public int getDataState() {
		return dataState;
	}

	public int getConfigState() {
		return configState;
	}
}
