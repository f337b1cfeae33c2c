/*
 * Read-only view of an array: the array sites it is built from, its RAID type, the rank made from
 * it, status and data state codes, its serial number and the disk configuration of each site. It
 * extends NIResource, so it carries an ID and can be serialized.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

/**
 * An array: the disks of array sites formatted with one RAID type; a rank is made of it.
 */
public interface NIArray extends NIResource {

	public NIArraySiteID[] getArraySites();

	public NIRaidType getRaidType();

	public NIRankID getRankID();

	public int getArrayStatus();

	public int getDataState();

	public String getSerialNumber();

	public NIArraySiteConfiguration[] getArraySiteConfiguration();
}
