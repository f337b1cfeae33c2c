/*
 * View of an extent pool: its number, rank group and extent type, counts of ranks and volumes,
 * extent limit and threshold as floats with a status code, an optional virtual extent limit, and
 * its encryption group. It also holds the ESE max, min and threshold values, which are the only
 * settable fields.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIEncryptionGroupID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.option.config.NIExtentType;

/**
 * An extent pool: ranks of one rank group whose extents volumes are made of.
 */
public interface NIExtentPool extends NIResource {

	/**
	 * Narrows NIResource.getID to the pool's own ID type, so callers need no cast.
	 */
	public NIExtentPoolID getID();

	public String getUserName();

	/**
	 * For pools made by NIResourceFactory.newExtentPool, this is the pool number modulo 2.
	 */
	public int getRankGroup();

	public int getNumRanks();

	public int getNumVolumes();

	public NIExtentType getExtentType();

	public float getExtentLimit();

	public float getExtentThreshold();

	public int getExtentStatus();

	public boolean isVirtualExtentLimitEnabled();

	public float getVirtualExtentLimit();

	public NIEncryptionGroupID getEncryptionGroupID();

	public float getEseMaxLimit();

	public void setEseMaxLimit(float _eseMaxLimit);

	public float getEseMinLimit();

	public void setEseMinLimit(float _eseMinLimit);

	public float getEseThreshold();

	public void setEseThreshold(float _eseThreshold);

	public int getEseStatus();

	public int getSegmentSizeFlags();
}
