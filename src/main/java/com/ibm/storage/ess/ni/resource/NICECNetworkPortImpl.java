package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NICECNetworkPort;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.identifiers.hardware.NIHardwareResourceID;

import java.util.Hashtable;

/**
 * NICECNetworkPortImpl is the implementation of NICECNetworkPort: a network port of a server
 * (CEC) of the storage facility, built from the resource manager row's attributes (name to text).
 * It is named by its location code, the display ID of its hardware ID. Its setters change the
 * row attribute of their name (setIpAddress: ipAddress).
 */
public class NICECNetworkPortImpl extends NIResourceImpl implements NICECNetworkPort {

	private static final long serialVersionUID = 1L;

	private static final String LOCATION_CODE = "locationCode";
	private static final String IP_ADDRESS = "ipAddress";

	private NIHardwareResourceID id;
	private Hashtable attributes;

	public NICECNetworkPortImpl(NIStorageFacilityID sfID, Hashtable attributes) {
		// A null table becomes an empty one. The ID is then built with a null location code, and
		// getIpAddress returns null.
		this.attributes = (attributes == null) ? new Hashtable() : attributes;
		this.id = new NIHardwareResourceID(sfID, (String) this.attributes.get(LOCATION_CODE));
	}

	public NIResourceID getID() {
		return id;
	}

	/** Read by name by NICECNetworkPortConverter's modify, which sends the address setIpAddress set. */
	public String getIpAddress() {
		return (String) attributes.get(IP_ADDRESS);
	}

	public void setIpAddress(String ipAddress) {
		addChangedMethod("setIpAddress");
		// Writes into the same table the constructor received. Because Hashtable refuses null
		// values, passing a null address throws NullPointerException.
		attributes.put(IP_ADDRESS, ipAddress);
	}

	public String toString() {
		// Prints the whole attribute table along with the ID.
		return "NICECNetworkPort: [" + id + ", " + attributes + "]";
	}
}
