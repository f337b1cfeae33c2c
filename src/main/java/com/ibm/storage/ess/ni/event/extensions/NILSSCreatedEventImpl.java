package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NILSSCreatedEventListener;

/**
 * The LSS created event.
 */
public class NILSSCreatedEventImpl extends NILSSEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NILSSCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
