/*
 * Carries the volume whose creation is reported and answers which listener interfaces receive it.
 * That list is built once, on the first call, from NIVolumeCreatedEventListener and the list the
 * volume event gives.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeCreatedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIVolume;

import java.util.Date;

/**
 * The volume was created; carries it.
 */
public class NIVolumeCreatedEventImpl extends NIVolumeEventImpl implements NIVolumeCreatedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Each event class keeps its own cache. This one hides the parent's field, so the parent's
	 * list never gains the created listener.
	 */
	private static Class[] listenerTypes = null;

	private NIVolume resource;

	/**
	 * Leaves the date and the volume null.
	 */
	public NIVolumeCreatedEventImpl() {
	}

	public NIVolumeCreatedEventImpl(NIVolume resource) {
		// Stamps the event with the time it is built, not with when the volume was created.
		date = new Date();
		this.resource = resource;
	}

	public NIVolume getResourceID() {
		return resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIVolumeCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
