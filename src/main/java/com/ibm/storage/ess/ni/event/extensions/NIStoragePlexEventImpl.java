/*
 * Base of the plex events: adds the plex listener to the base event's types once, and the plex
 * subclasses reach this list through super.getListenerTypes().
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIStoragePlexEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Base of the storage plex events.
 */
public class NIStoragePlexEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIStoragePlexEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
