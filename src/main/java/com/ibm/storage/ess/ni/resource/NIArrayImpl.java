/*
 * Value object for one array reported by the storage facility. The constructor stores every field
 * as given, and the getters return them unchanged, so callers share the stored arrays rather than
 * copies.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIArray;
import com.ibm.storage.ess.ni.application.resource.NIArraySiteConfiguration;
import com.ibm.storage.ess.ni.identifiers.NIArrayID;
import com.ibm.storage.ess.ni.identifiers.NIArraySiteID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIRaidType;

/**
 * NIArrayImpl is the implementation of NIArray.
 */
public class NIArrayImpl extends NIResourceImpl implements NIArray {

	private static final long serialVersionUID = 1L;

	private NIArrayID id;
	private NIArraySiteID[] arraySites;
	private NIRaidType raidType;
	private NIRankID rankID;
	/**
	 * The status and the data state are kept as the reported integer codes, and this class gives
	 * them no meaning.
	 */
	private int arrayStatus;
	private int dataState;
	private String serialNumber;
	private NIArraySiteConfiguration[] arraySiteConfiguration;

	/**
	 * An array as the storage facility reports it.
	 */
	public NIArrayImpl(NIArrayID id, NIArraySiteID[] arraySites, NIRaidType raidType, NIRankID rankID, int arrayStatus, int dataState, String serialNumber, NIArraySiteConfiguration[] arraySiteConfiguration) {
		this.id = id;
		this.arraySites = arraySites;
		this.raidType = raidType;
		this.rankID = rankID;
		this.arrayStatus = arrayStatus;
		this.dataState = dataState;
		this.serialNumber = serialNumber;
		this.arraySiteConfiguration = arraySiteConfiguration;
	}

	/**
	 * Returns the NIArrayID as the general NIResourceID type that getID has across the resource
	 * classes.
	 */
	public NIResourceID getID() {
		return id;
	}

	public NIArraySiteID[] getArraySites() {
		return arraySites;
	}

	public NIRaidType getRaidType() {
		return raidType;
	}

	public NIRankID getRankID() {
		return rankID;
	}

	public int getArrayStatus() {
		return arrayStatus;
	}

	public int getDataState() {
		return dataState;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public NIArraySiteConfiguration[] getArraySiteConfiguration() {
		return arraySiteConfiguration;
	}
}
