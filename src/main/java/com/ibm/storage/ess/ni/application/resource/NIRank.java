/*
 * View of a rank: the arrays it is made of, extent type and count, rank group, RAID type, its
 * extent pool and a target pool, config state and pending action codes, saturation, an error code,
 * the encryption group, and segment size flags, which are the only settable value.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

/**
 * A rank: an array formatted into extents of one type; it belongs to a rank group (server) and,
 * once assigned, to an extent pool.
 */
public interface NIRank extends NIResource {

	public NIArrayID[] getArrayIDs();

	public NIExtentType getExtentType();

	public NIExtentPoolID getExtentPoolID();

	public int getRankGroup();

	public NIRaidType getRAIDType();

	public long getNumExtents();

	public int getConfigurationState();

	public int getPendingAction();

	public int getRankSaturation();

	public long getErrorCode();

	public NIEncryptionGroupID getEncryptionGroupID();

	public NIExtentPoolID getTargetExtentPool();

	public int getSegmentSizeFlags();

	public void setSegmentSizeFlags(int segmentSizeFlags);
}
