/*
 * Adds the session listener to the copy services event listener types; subclasses reach this list
 * through super.getListenerTypes(), so their cached arrays include it.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISessionEventListener;

/**
 * Base of the session events.
 */
public class NISessionEventImpl extends NICopyServicesEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NISessionEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
