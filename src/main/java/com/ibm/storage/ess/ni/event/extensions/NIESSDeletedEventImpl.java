/*
 * An ESS deleted event: its listener types join the ESS deleted listener with the types of the
 * general ESS event.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIESSDeletedEventListener;

/**
 * The ESS deleted event.
 */
public class NIESSDeletedEventImpl extends NIESSEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		// Built on the first call from the parent's list and cached; later calls return the same
		// array.
		if (listenerTypes == null) {
			listenerTypes = prepend(NIESSDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
