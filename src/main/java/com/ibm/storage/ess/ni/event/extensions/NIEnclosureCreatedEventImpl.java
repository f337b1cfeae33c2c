/*
 * An enclosure created event: its listener types join the enclosure created listener with those of
 * the general enclosure event.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIEnclosureCreatedEventListener;

/**
 * The enclosure created event.
 */
public class NIEnclosureCreatedEventImpl extends NIEnclosureEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		// The joined array is computed once from the parent's cached list, then reused on each
		// later call.
		if (listenerTypes == null) {
			listenerTypes = prepend(NIEnclosureCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
