/*
 * Supplies the base converter with the host adapter class name and the shared attribute names, and
 * builds the adapter resource from the decoded row.
 */
package com.ibm.storage.ess.ni.agent.common.convert.physical;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.resource.hardware.NIHACardImpl;

import java.util.Hashtable;

/**
 * Converts the storage node's host adapters: rows of IBM.EssHA become NIHACardImpl.
 */
public class NIHAConverter extends NIHardwareRowConverter {

	public NIHAConverter() {
		super("IBM.EssHA", NAMES);
	}

	@Override
	protected NIResource newResource(NIStorageFacilityID sf, String locationCode, Hashtable table) {
		// Only the facility, location code and table come from the row; the other arguments are
		// the same for every adapter.
		return new NIHACardImpl(sf, null, false, locationCode, table, null, false);
	}
}
