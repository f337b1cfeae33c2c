/*
 * Marks a FRU creation; the only state is the static listener list, built on first request from
 * this event's listener type and the FRU base list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIFRUCreatedEventListener;

/**
 * The FRU created event.
 */
public class NIFRUCreatedEventImpl extends NIFRUEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIFRUCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
