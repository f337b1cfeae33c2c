/*
 * Event contract giving a storage facility's prior and new state; it extends NIEvent directly
 * rather than a narrower event interface.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;

/**
 * The storage facility changed; carries it before and after the change.
 */
public interface NIStorageFacilityChangedEvent extends NIEvent {
	/**
	 * Compare with getNewResource to see what changed.
	 */
	public NIStorageFacility getOldResource();

	public NIStorageFacility getNewResource();
}
