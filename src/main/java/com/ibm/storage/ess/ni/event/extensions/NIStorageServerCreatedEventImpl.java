/*
 * Adds the server-created listener to the listener types of the storage server event base; the
 * array is built on the first call and reused after that.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerCreatedEventListener;

/**
 * The storage server created event.
 */
public class NIStorageServerCreatedEventImpl extends NIStorageServerEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIStorageServerCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
