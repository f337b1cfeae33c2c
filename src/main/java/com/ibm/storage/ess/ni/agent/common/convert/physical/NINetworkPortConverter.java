/*
 * Supplies the base converter with the host adapter port class name and the shared attribute
 * names. It makes every row it is handed an NIIOPortImpl, with no portType test here.
 */
package com.ibm.storage.ess.ni.agent.common.convert.physical;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.resource.hardware.NIIOPortImpl;

import java.util.Hashtable;

/**
 * Converts the network (ethernet) ports of the host adapters, the ports of portType 1: rows of
 * IBM.EssHAPort become NIIOPortImpl.
 */
public class NINetworkPortConverter extends NIHardwareRowConverter {

	public NINetworkPortConverter() {
		super("IBM.EssHAPort", NAMES);
	}

	@Override
	protected NIResource newResource(NIStorageFacilityID sf, String locationCode, Hashtable table) {
		// Only the facility, location code and table come from the row; the other arguments are
		// the same for every port.
		return new NIIOPortImpl(sf, null, false, locationCode, table, null, false);
	}
}
