/*
 * Adds the server-deleted listener to the listener types of the storage server event base; the
 * array is built on the first call and reused after that.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerDeletedEventListener;

/**
 * The storage server deleted event.
 */
public class NIStorageServerDeletedEventImpl extends NIStorageServerEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIStorageServerDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
