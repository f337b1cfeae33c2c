/*
 * Adds the deleted-facility listener to the listener types of the facility event base, computing
 * the array on the first call and returning that same cached array afterwards.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIStorageFacilityDeletedEventListener;

/**
 * The storage facility deleted event.
 */
public class NIStorageFacilityDeletedEventImpl extends NIStorageFacilityEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIStorageFacilityDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
