/*
 * Supplies the base converter with the device adapter class name and the shared attribute names,
 * and builds the adapter resource from the decoded row.
 */
package com.ibm.storage.ess.ni.agent.common.convert.physical;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.resource.hardware.NIDACardImpl;

import java.util.Hashtable;

/**
 * Converts the storage node's device adapters: rows of IBM.EssDA become NIDACardImpl.
 */
public class NIDAConverter extends NIHardwareRowConverter {

	public NIDAConverter() {
		super("IBM.EssDA", NAMES);
	}

	@Override
	protected NIResource newResource(NIStorageFacilityID sf, String locationCode, Hashtable table) {
		// Only the facility, location code and table come from the row; the other arguments are
		// the same for every adapter.
		return new NIDACardImpl(sf, null, false, locationCode, table, null, false);
	}
}
