/*
 * Identifies a storage server by its LPAR name and its location code.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * A storage server (a logical partition of a processor complex that runs a storage image).
 */
public interface NIStorageServer extends NIResource {

	public String getLparName();

	public String getLocationCode();
}
