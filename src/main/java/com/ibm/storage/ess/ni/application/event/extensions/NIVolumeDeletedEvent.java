/*
 * Event contract exposing the removed volume to listeners.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NIVolume;

/**
 * A volume was deleted; carries the volume.
 */
public interface NIVolumeDeletedEvent extends NIVolumeEvent {
	/**
	 * Returns the NIVolume resource object itself.
	 */
	public NIVolume getResourceID();
}
