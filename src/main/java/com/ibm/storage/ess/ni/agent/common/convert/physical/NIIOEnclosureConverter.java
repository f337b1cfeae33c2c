/*
 * Supplies the base converter with the I/O bay class name and the shared attribute names, and
 * builds the enclosure resource from the decoded row.
 */
package com.ibm.storage.ess.ni.agent.common.convert.physical;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.resource.hardware.NIIOEnclosureImpl;

import java.util.Hashtable;

/**
 * Converts the I/O enclosures (I/O bays): rows of IBM.EssIOBay become NIIOEnclosureImpl.
 */
public class NIIOEnclosureConverter extends NIHardwareRowConverter {

	public NIIOEnclosureConverter() {
		super("IBM.EssIOBay", NAMES);
	}

	@Override
	protected NIResource newResource(NIStorageFacilityID sf, String locationCode, Hashtable table) {
		// Only the facility, location code and table come from the row; the other arguments are
		// the same for every enclosure.
		return new NIIOEnclosureImpl(sf, null, false, locationCode, table, null, false);
	}
}
