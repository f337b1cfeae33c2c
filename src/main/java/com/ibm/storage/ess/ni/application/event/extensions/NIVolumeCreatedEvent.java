/*
 * Event contract exposing the newly created volume to listeners.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIVolume;

/**
 * A volume was created; carries the volume.
 */
public interface NIVolumeCreatedEvent extends NIVolumeEvent {
	/**
	 * Returns the NIVolume resource object itself.
	 */
	public NIVolume getResourceID();
}
