/*
 * Holds the system event that was created and passes its ID to the system event base.
 * getListenerTypes adds the created listener to the base's listener types, caching the array per
 * class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISystemEventCreatedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NISystemEventCreatedEventListener;
import com.ibm.storage.ess.ni.resource.NISystemEventImpl;

/**
 * A system event was created; carries the new system event.
 */
public class NISystemEventCreatedEventImpl extends NISystemEventEventImpl implements NISystemEventCreatedEvent {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NISystemEventImpl systemEvent;

	/**
	 * Leaves the system event null.
	 */
	public NISystemEventCreatedEventImpl() {
	}

	public NISystemEventCreatedEventImpl(NISystemEventImpl systemEvent) {
		// The ID is read before anything is stored, so a null system event fails here with a
		// NullPointerException.
		super(systemEvent.getID());
		this.systemEvent = systemEvent;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NISystemEventCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
