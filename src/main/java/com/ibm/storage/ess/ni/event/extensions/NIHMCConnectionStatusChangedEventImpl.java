/*
 * Marks a change in the connection status of the management console; it has no data of its own.
 * Its listener list is built on first use from its own listener type and the base event list, then
 * kept in the static cache.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIHMCConnectionStatusChangedEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * The HMC connection status changed event.
 */
public class NIHMCConnectionStatusChangedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIHMCConnectionStatusChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
