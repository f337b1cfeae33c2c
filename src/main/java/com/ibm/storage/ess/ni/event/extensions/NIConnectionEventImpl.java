/*
 * Places NIConnectionEventListener between each connection subclass's own type and
 * NIEventListener; this class caches its own two-element array, separate from any subclass caches.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIConnectionEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Base of the connection events.
 */
public class NIConnectionEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIConnectionEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
