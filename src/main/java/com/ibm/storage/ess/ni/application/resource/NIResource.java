package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.io.Serializable;

/**
 * A configurable resource of the storage system or the console. Resources travel between
 * processes inside commands and results.
 */
public interface NIResource extends Serializable {

	/**
	 * The identifier of this resource.
	 */
	public NIResourceID getID();
}
