/*
 * A single view combining values that NIArraySite, NIArray and NIRank report separately: the
 * site's disk configuration and disk class, the RAID type, the rank ID, extent type and extent
 * count, the extent pool, segment size flags, and the config, data and pending-action state codes.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

/**
 * A managed array: an array site together with the array and the rank made of it, configured and
 * removed as one unit.
 */
public interface NIMArray extends NIResource {

	public NIArraySiteConfiguration getArraySiteConfiguration();

	public int getConfigState();

	public int getDataState();

	public int getDiskClass();

	public NIExtentPoolID getExtentPoolID();

	public NIExtentType getExtentType();

	public long getNumExtents();

	public int getPendingAction();

	public NIRaidType getRaidType();

	public NIRankID getRankID();

	public int getSegmentSizeFlags();
}
