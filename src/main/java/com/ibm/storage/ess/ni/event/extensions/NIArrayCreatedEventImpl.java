package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIArrayCreatedEventListener;

/**
 * The array created event.
 */
public class NIArrayCreatedEventImpl extends NIArrayEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIArrayCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
