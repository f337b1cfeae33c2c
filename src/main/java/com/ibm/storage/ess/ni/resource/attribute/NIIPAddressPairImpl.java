/*
 * Holds a primary and an alternate IP address as strings, set once by the constructor and returned
 * as given, without parsing or checking their form.
 */
package com.ibm.storage.ess.ni.resource.attribute;

import com.ibm.storage.ess.ni.application.resource.attribute.NIIPAddressPair;

/**
 * NIIPAddressPairImpl is the implementation of NIIPAddressPair; the addresses are kept as given.
 */
public class NIIPAddressPairImpl implements NIIPAddressPair {

	private static final long serialVersionUID = 1L;

	private String primaryIPAddress;
	private String alternateIPAddress;

	public NIIPAddressPairImpl(String primaryIPAddress, String alternateIPAddress) {
		this.primaryIPAddress = primaryIPAddress;
		// Either may be null or empty; nothing here requires the alternate to be present.
		this.alternateIPAddress = alternateIPAddress;
	}

	public String getPrimaryIPAddress() {
		return primaryIPAddress;
	}

	public String getAlternateIPAddress() {
		return alternateIPAddress;
	}
}
