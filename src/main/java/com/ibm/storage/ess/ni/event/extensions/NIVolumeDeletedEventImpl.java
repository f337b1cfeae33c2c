/*
 * Carries the volume whose deletion is reported and answers which listener interfaces receive it.
 * That list is built once, on the first call, from NIVolumeDeletedEventListener and the list the
 * volume event gives.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeDeletedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeDeletedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIVolume;

import java.util.Date;

/**
 * The volume was deleted; carries it.
 */
public class NIVolumeDeletedEventImpl extends NIVolumeEventImpl implements NIVolumeDeletedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Each event class keeps its own cache. This one hides the parent's field, so the parent's
	 * list never gains the deleted listener.
	 */
	private static Class[] listenerTypes = null;

	private NIVolume resource;

	/**
	 * Leaves the date and the volume null.
	 */
	public NIVolumeDeletedEventImpl() {
	}

	public NIVolumeDeletedEventImpl(NIVolume resource) {
		// Stamps the event with the time it is built, not with when the volume was deleted.
		date = new Date();
		this.resource = resource;
	}

	public NIVolume getResourceID() {
		return resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIVolumeDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
