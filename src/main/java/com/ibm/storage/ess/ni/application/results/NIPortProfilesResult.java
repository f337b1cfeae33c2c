/*
 * Returns the profiles as a String array alongside the NIResult outcome.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The port profiles of the host ports of a storage image.
 */
public interface NIPortProfilesResult extends NIResult {
	public String[] getPortProfiles();
}
