/*
 * Holds an enclosure's ID, console number and host name as given at construction. It has no
 * setters, so its inherited list of changed setters stays empty.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * The enclosure of a management console (HMC): its number (1 or 2) and its host name.
 */
public class NIHMCEnclosureImpl extends NIResourceImpl implements NIResource {

	private static final long serialVersionUID = 1L;

	private NIResourceID id;
	private int hardwareManagementConsoleNumber;
	private String hostName;

	public NIHMCEnclosureImpl(NIResourceID id, int hardwareManagementConsoleNumber, String hostName) {
		this.id = id;
		this.hardwareManagementConsoleNumber = hardwareManagementConsoleNumber;
		this.hostName = hostName;
	}

	public NIResourceID getID() {
		return id;
	}

	public int getHardwareManagementConsoleNumber() {
		// Returned exactly as passed in; the constructor does not check it against any range.
		return hardwareManagementConsoleNumber;
	}

	public String getHostName() {
		return hostName;
	}
}
