/*
 * Event contract giving a volume group's prior and new state; it extends NIEvent directly rather
 * than a narrower event interface.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;

/**
 * The volume group changed; carries it before and after the change.
 */
public interface NIVolumeGroupChangedEvent extends NIEvent {
	/**
	 * Compare with getNewResource to see what changed.
	 */
	public NIVolumeGroup getOldResource();

	public NIVolumeGroup getNewResource();
}
