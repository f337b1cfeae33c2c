/*
 * Adds the rack's number, type code and model number string to the hardware resource view.
 */
package com.ibm.storage.ess.ni.application.resource.hardware;

/**
 * A rack (frame) of the storage facility.
 */
public interface NIRack extends NIHardwareResource {

	public int getRackNum();

	public int getRackType();

	public String getRackModelNum();
}
