/*
 * Returns the user names as a String array alongside the NIResult outcome.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The user names given to the host ports of a storage image.
 */
public interface NIHostUserNamesResult extends NIResult {
	public String[] getUserNames();
}
