/*
 * Extends the session event's listener types with the session state listener, building the array
 * on first use and keeping it in a field that belongs to this class alone.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISessionStateEventListener;

/**
 * The session state event.
 */
public class NISessionStateEventImpl extends NISessionEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NISessionStateEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
