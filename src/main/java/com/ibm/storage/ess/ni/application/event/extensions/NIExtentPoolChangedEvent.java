/*
 * Event contract giving listeners an extent pool's prior and new state so they can compare the
 * two.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIExtentPool;

/**
 * The extent pool changed; carries it before and after the change.
 */
public interface NIExtentPoolChangedEvent extends NIExtentPoolEvent {
	/**
	 * Compare with getNewResource to see what changed.
	 */
	public NIExtentPool getOldResource();

	public NIExtentPool getNewResource();
}
