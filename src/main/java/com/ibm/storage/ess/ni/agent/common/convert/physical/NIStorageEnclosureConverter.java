/*
 * Supplies the base converter with the storage enclosure class name and an extended attribute
 * list, and builds the enclosure resource from the decoded row.
 */
package com.ibm.storage.ess.ni.agent.common.convert.physical;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.resource.hardware.NIStorageEnclosureImpl;

import java.util.Hashtable;

/**
 * Converts the storage enclosures (drive enclosures): rows of IBM.EssStorageEnclosure become
 * NIStorageEnclosureImpl, with the enclosure's slots, devices and install time as well.
 */
public class NIStorageEnclosureConverter extends NIHardwareRowConverter {

	/**
	 * The five shared pairs are reused as they are, which keeps the "Location Code" key the base
	 * class reads. Three enclosure pairs are appended after them.
	 */
	private static final String[][] ENCLOSURE_NAMES = { NAMES[0], NAMES[1], NAMES[2], NAMES[3], NAMES[4],
			{ "numberOfSlots", "Number Of Slots" }, { "numberOfDevices", "Number Of Devices" }, { "installTime", "Install Time" } };

	public NIStorageEnclosureConverter() {
		super("IBM.EssStorageEnclosure", ENCLOSURE_NAMES);
	}

	@Override
	protected NIResource newResource(NIStorageFacilityID sf, String locationCode, Hashtable table) {
		// Only the facility, location code and table come from the row; the other arguments are
		// the same for every enclosure.
		return new NIStorageEnclosureImpl(sf, null, false, locationCode, table, null, false);
	}
}
