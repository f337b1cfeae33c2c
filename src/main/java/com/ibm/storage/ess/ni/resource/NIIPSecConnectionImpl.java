/*
 * Immutable record of one IPSec connection's name and whether it is active. It does not extend
 * NIResourceImpl, so it has no ID field and no change tracking.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIIPSecConnection;

/**
 * An IPSec connection of an HMC, by name.
 */
public class NIIPSecConnectionImpl implements NIIPSecConnection {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final boolean active;

	public NIIPSecConnectionImpl(String name, boolean active) {
		this.name = name;
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Example: "vpn1 (active)".
	 */
	public String toString() {
		// A null name prints as "null" through string concatenation.
		return name + (active ? " (active)" : " (inactive)");
	}
}
