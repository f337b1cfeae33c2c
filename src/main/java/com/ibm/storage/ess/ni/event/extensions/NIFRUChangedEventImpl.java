/*
 * Marks a FRU change; getListenerTypes combines this event's listener type with the FRU base list
 * by prepend and caches the result for the class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIFRUChangedEventListener;

/**
 * The FRU changed event.
 */
public class NIFRUChangedEventImpl extends NIFRUEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIFRUChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
