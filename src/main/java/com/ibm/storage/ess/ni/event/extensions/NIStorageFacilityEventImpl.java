/*
 * Base of the facility events: adds the facility listener to the types from the base event, and
 * each subclass builds its own list on top of this one.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIStorageFacilityEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Base of the storage facility events.
 */
public class NIStorageFacilityEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIStorageFacilityEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
