/*
 * Holds a list of WWPNs with no identity of its own.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * The WWPNs logged in through an I/O port, as its row holds them.
 */
public class NILoginsImpl extends NIResourceImpl {
	private static final long serialVersionUID = 1L;

	private final String[] wwpns;

	public NILoginsImpl(String[] wwpns) {
		this.wwpns = wwpns;
	}

	public NIResourceID getID() {
		// Always null, as the class has no ID field.
		return null;
	}

	public String[] getWWPNs() {
		return wwpns;
	}
}
