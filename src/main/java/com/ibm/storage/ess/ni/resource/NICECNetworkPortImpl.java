package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NICECNetworkPort;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIHardwareResourceID;

import java.util.Hashtable;

/**
 * NICECNetworkPortImpl is the implementation of NICECNetworkPort: a network port of a server
 * (CEC) of the storage facility, built from the resource manager row's attributes (name to text).
 * It is named by its location code, the display ID of its hardware ID.
 */
public class NICECNetworkPortImpl extends NIResourceImpl implements NICECNetworkPort {

	private static final long serialVersionUID = 1L;

	private static final String LOCATION_CODE = "locationCode";

	private NIHardwareResourceID id;

	public NICECNetworkPortImpl(NIStorageFacilityID sfID, Hashtable attributes) {
		this.id = new NIHardwareResourceID(sfID, (attributes == null) ? null : (String) attributes.get(LOCATION_CODE));
	}

	public NIResourceID getID() {
		return id;
	}
}
