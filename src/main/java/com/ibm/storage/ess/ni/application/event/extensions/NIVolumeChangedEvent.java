/*
 * Event contract giving listeners a volume's prior and new state so they can compare them.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIVolume;

/**
 * The volume changed; carries it before and after the change.
 */
public interface NIVolumeChangedEvent extends NIVolumeEvent {
	/**
	 * Compare with getNewResource to see what changed.
	 */
	public NIVolume getOldResource();

	public NIVolume getNewResource();
}
