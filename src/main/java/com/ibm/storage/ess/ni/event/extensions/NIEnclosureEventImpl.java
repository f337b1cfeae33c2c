/*
 * The base of the enclosure events: its listener types join the enclosure event listener with the
 * base event's types.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIEnclosureEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Base of the enclosure events.
 */
public class NIEnclosureEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	/**
	 * Private to this class, so it does not share a cache with the enclosure event subclasses.
	 */
	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		// Computed once from the base event's list; each subclass builds its own array on top of
		// this one.
		if (listenerTypes == null) {
			listenerTypes = prepend(NIEnclosureEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
