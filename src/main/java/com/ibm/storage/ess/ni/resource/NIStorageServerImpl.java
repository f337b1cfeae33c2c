/*
 * Holds a storage server's ID and node name, both fixed at construction, and answers the LPAR name
 * and location code queries with that same node name.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;

/**
 * A storage server: a node of a storage image, named by its node name.
 */
public class NIStorageServerImpl extends NIResourceImpl implements NIStorageServer {
	private static final long serialVersionUID = 1L;

	private final NIStorageServerID id;
	private final String nodeName;

	public NIStorageServerImpl(NIStorageServerID id, String nodeName) {
		this.id = id;
		this.nodeName = nodeName;
	}

	public NIResourceID getID() {
		return id;
	}

	/**
	 * Returns the same node name as getLocationCode; no separate LPAR name is kept.
	 */
	public String getLparName() {
		return nodeName;
	}

	public String getLocationCode() {
		return nodeName;
	}
}
