/*
 * Value object for the space efficient storage of one extent pool, used both to describe what
 * exists and to request changes. Setters of requested values and of the threshold also raise a
 * flag in modifyMap, which tells a modify which values to apply. The request constructor goes
 * through setVirtualCapacityRequested, so its virtual-capacity flag starts raised. The reporting
 * constructor assigns fields directly and leaves every flag false.
 */
package com.ibm.storage.ess.ni.ca.sestg;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

import java.util.ArrayList;
import java.util.List;

/**
 * The space efficient storage of an extent pool: its repository (for track space efficient
 * volumes; reptype 1, a repository auxiliary volume, "rav") or its extent space efficient
 * repository (reptype 2), and its virtual capacity (virtual rank auxiliary volumes, "vravs").
 * Capacities are in blocks (FB) or cylinders (CKD). The setters of the requested values record
 * in the modify map which of threshold, repository capacity and virtual capacity a modify changes.
 * The storage is a resource of its extent pool, whose ID it takes.
 */
public class NISefcStorage implements NIResource {

	private static final long serialVersionUID = 1L;

	/** Indexes into the modify map. */
	public static final int MODIFY_THRESHOLD = 0;
	public static final int MODIFY_REPOSITORY_CAPACITY = 1;
	public static final int MODIFY_VIRTUAL_CAPACITY = 2;
	private NIExtentPoolID extentPoolId;
	private long virtualCapacity;
	private int repositoryThreshold;
	private int repositoryThresholdStatus;
	private int configState;
	private List vravIds;
	private NIAuxVolumeID ravId;
	private long repositoryCapacityRequested;
	private long virtualCapacityRequested;
	private int reptype;
	/**
	 * One flag per MODIFY_* index; flags are only ever set to true, never cleared here.
	 */
	private boolean[] modifyMap = new boolean[3];

	/**
	 * A request for virtual capacity only (no repository).
	 */
	public NISefcStorage(NIExtentPoolID extentPoolId, long virtualCapacityRequested) {
		this.extentPoolId = extentPoolId;
		// A request starts with an empty list of virtual rank auxiliary volume IDs and no
		// repository ID.
		this.vravIds = new ArrayList();
		// Calling the setter instead of assigning the field is what marks the virtual capacity as
		// changed in the request.
		setVirtualCapacityRequested(virtualCapacityRequested);
	}

	/**
	 * The storage as the pool and its auxiliary volumes report it.
	 */
	public NISefcStorage(NIExtentPoolID extentPoolId, long repositoryCapacity, long virtualCapacity, NIExtentType extentType, long allocatedCapacity, long allocatedCapacityForRepository, int repositoryThreshold, int repositoryThresholdStatus, int dataState, int configState, List vravIds, NIAuxVolumeID ravId, long repositoryCapacityRequested, long virtualCapacityRequested, int reptype, long virCapAllocated) {
		this.extentPoolId = extentPoolId;
		this.virtualCapacity = virtualCapacity;
		this.repositoryThreshold = repositoryThreshold;
		this.repositoryThresholdStatus = repositoryThresholdStatus;
		this.configState = configState;
		// A null list becomes an empty one, so getVravIds never returns null.
		this.vravIds = vravIds == null ? new ArrayList() : vravIds;
		this.ravId = ravId;
		this.repositoryCapacityRequested = repositoryCapacityRequested;
		this.virtualCapacityRequested = virtualCapacityRequested;
		this.reptype = reptype;
	}

	public NIResourceID getID() {
		// The pool ID doubles as this resource's ID, so the storage and its pool compare by the
		// same identifier.
		return extentPoolId;
	}

	public NIExtentPoolID getExtentPoolId() {
		return extentPoolId;
	}

	public int getRepositoryThreshold() {
		return repositoryThreshold;
	}

	public int getRepositoryThresholdStatus() {
		return repositoryThresholdStatus;
	}

	public int getConfigState() {
		return configState;
	}

	public List getVravIds() {
		return vravIds;
	}

	public NIAuxVolumeID getRavId() {
		return ravId;
	}

	public long getRepositoryCapacityRequested() {
		return repositoryCapacityRequested;
	}

	public long getVirtualCapacityRequested() {
		return virtualCapacityRequested;
	}

	public int getReptype() {
		return reptype;
	}

	public void setVirtualCapacity(long virtualCapacity) {
		// Unlike the requested-value setters, this one leaves modifyMap unchanged.
		this.virtualCapacity = virtualCapacity;
	}

	public void setVirtualCapacityRequested(long virtualCapacityRequested) {
		this.virtualCapacityRequested = virtualCapacityRequested;
		modifyMap[MODIFY_VIRTUAL_CAPACITY] = true;
	}

	public void setRepositoryCapacityRequested(long repositoryCapacityRequested) {
		this.repositoryCapacityRequested = repositoryCapacityRequested;
		modifyMap[MODIFY_REPOSITORY_CAPACITY] = true;
	}

	/**
	 * @param repositoryThreshold percent of the repository
	 */
	public void setRepositoryThreshold(int repositoryThreshold) {
		this.repositoryThreshold = repositoryThreshold;
		modifyMap[MODIFY_THRESHOLD] = true;
	}

	/**
	 * Which values a modify changes, by the MODIFY_* indexes.
	 */
	public boolean[] getModifyMap() {
		// Returns the internal array itself, so a caller that writes to it changes what later
		// modifies will see.
		return modifyMap;
	}
}
