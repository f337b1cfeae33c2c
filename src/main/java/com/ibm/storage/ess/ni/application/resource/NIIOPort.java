/*
 * An I/O port identified by its ID, with a location code and an int state.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * An I/O port of a host adapter of the storage facility.
 */
public interface NIIOPort extends NIResource {

	/**
	 * The location code of the port.
	 */
	public String getLocation();

	public int getState();
}
