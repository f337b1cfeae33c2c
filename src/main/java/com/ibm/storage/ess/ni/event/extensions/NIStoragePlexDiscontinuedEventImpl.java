/*
 * Adds the plex-discontinued listener to the storage plex event base's listener types and caches
 * the combined array in a static field private to this class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIStoragePlexDiscontinuedEventListener;

/**
 * The storage plex discontinued event.
 */
public class NIStoragePlexDiscontinuedEventImpl extends NIStoragePlexEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIStoragePlexDiscontinuedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
