/*
 * Returns the password as a plain String alongside the NIResult outcome.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The password of a storage server.
 */
public interface NIPasswordResult extends NIResult {
	public String getPassword();
}
