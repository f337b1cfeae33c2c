/*
 * A resource that carries nothing but its resource group ID. With no setters, its change list
 * stays empty.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIResourceGroup;
import com.ibm.storage.ess.ni.identifiers.NIResourceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * NIResourceGroupImpl is the implementation of NIResourceGroup; a resource group is known only by
 * its number.
 */
public class NIResourceGroupImpl extends NIResourceImpl implements NIResourceGroup {

	private static final long serialVersionUID = 1L;

	private NIResourceGroupID id;

	public NIResourceGroupImpl(NIResourceGroupID id) {
		this.id = id;
	}

	public NIResourceID getID() {
		// Returns the group ID given at construction, possibly null, as the constructor does not
		// check it.
		return id;
	}
}
