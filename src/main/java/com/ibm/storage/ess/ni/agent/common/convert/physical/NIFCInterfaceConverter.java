/*
 * Supplies the base converter with the interface card class name and the shared attribute names,
 * and builds the card resource from the decoded row.
 */
package com.ibm.storage.ess.ni.agent.common.convert.physical;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.resource.hardware.NIStorageEnclosureFCICardImpl;

import java.util.Hashtable;

/**
 * Converts the fibre channel interface cards of the storage enclosures: rows of IBM.EssFCIC become
 * NIStorageEnclosureFCICardImpl.
 */
public class NIFCInterfaceConverter extends NIHardwareRowConverter {

	public NIFCInterfaceConverter() {
		super("IBM.EssFCIC", NAMES);
	}

	@Override
	protected NIResource newResource(NIStorageFacilityID sf, String locationCode, Hashtable table) {
		// Only the facility, location code and table come from the row; the other arguments are
		// the same for every card.
		return new NIStorageEnclosureFCICardImpl(sf, null, false, locationCode, table, null, false);
	}
}
