/*
 * Keeps the ID of one address group and returns it from getID as the resource's identity; it has
 * no other state or behaviour.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.identifiers.NIAddressGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.option.config.NIDeviceType;

/**
 * An address group as the storage facility reports it: 16 LSSs that share one device type.
 */
public class NIAddressGroupImpl extends NIResourceImpl {

	private static final long serialVersionUID = 1L;

	private NIAddressGroupID id;

	public NIAddressGroupImpl(NIAddressGroupID id, NIDeviceType deviceType) {
		this.id = id;
	}

	public NIResourceID getID() {
		return id;
	}
}
