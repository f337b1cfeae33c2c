/*
 * Serializable view of an auxiliary volume: its pool, its type, three capacity figures (requested,
 * usable, allocated), a logical track threshold with its status, and data and config state codes.
 * Only the requested capacity and the threshold have setters.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.option.config.NIAuxVolumeType;

/**
 * An auxiliary volume of an extent pool: a repository volume (for track space efficient data) or a
 * virtual rank volume. Capacities are in blocks (FB) or cylinders (CKD).
 */
public interface NIAuxVolume extends NIResource {

	public NIExtentPoolID getExtentPool();

	public NIAuxVolumeType getAuxVolumeType();

	public long getCapacityRequested();

	/**
	 * NIResourceFactory.newAuxVolume passes its capacity argument to the implementation when it
	 * builds a new volume.
	 */
	public void setCapacityRequested(long capacityRequested);

	public long getCapacityUsable();

	public long getCapacityAllocated();

	public int getLogicalTrackThreshold();

	public void setLogicalTrackThreshold(int logicalTrackThreshold);

	public int getLogicalTrackStatus();

	public int getDataState();

	public int getConfigState();
}
