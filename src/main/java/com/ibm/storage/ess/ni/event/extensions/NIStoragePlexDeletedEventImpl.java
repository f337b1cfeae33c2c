/*
 * Adds the plex-deleted listener to the storage plex event base's listener types and caches the
 * combined array in a static field private to this class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIStoragePlexDeletedEventListener;

/**
 * The storage plex deleted event.
 */
public class NIStoragePlexDeletedEventImpl extends NIStoragePlexEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIStoragePlexDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
