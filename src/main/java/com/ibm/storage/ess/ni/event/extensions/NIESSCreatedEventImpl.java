/*
 * An ESS created event: its listener types join the ESS created listener with the types of the
 * general ESS event.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIESSCreatedEventListener;

/**
 * The ESS created event.
 */
public class NIESSCreatedEventImpl extends NIESSEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		// Built on the first call from the parent's list and cached; later calls return the same
		// array.
		if (listenerTypes == null) {
			listenerTypes = prepend(NIESSCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
