/*
 * Adds the storage-unit-online listener to the connection event's listener types and builds the
 * array only on the first call.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIStorageUnitOnlineEventListener;

/**
 * The storage unit online event.
 */
public class NIStorageUnitOnlineEventImpl extends NIConnectionEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIStorageUnitOnlineEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
