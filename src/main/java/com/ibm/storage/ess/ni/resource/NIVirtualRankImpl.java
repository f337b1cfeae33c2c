/*
 * Keeps a virtual rank's ID and returns it as the rank's resource ID; the other constructor
 * arguments are not stored.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.identifiers.NIAuxVolumeID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVirtualRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * A virtual rank (a rank made of an auxiliary volume) as the storage facility reports it. The
 * extent pool is null while the rank is not assigned to one.
 */
public class NIVirtualRankImpl extends NIResourceImpl {

	private static final long serialVersionUID = 1L;

	private NIVirtualRankID id;

	public NIVirtualRankImpl(NIVirtualRankID id, NIAuxVolumeID auxVolumeID, NIExtentPoolID extentPoolID, NIExtentType extentType,
			long numExtents, long numExtentsAllocated, int configurationState, int dataState) {
		this.id = id;
	}

	/**
	 * Returns the NIVirtualRankID given to the constructor, typed as the general NIResourceID.
	 */
	public NIResourceID getID() {
		return id;
	}
}
