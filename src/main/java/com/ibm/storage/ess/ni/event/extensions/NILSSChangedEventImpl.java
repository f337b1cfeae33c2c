package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NILSSChangedEventListener;

/**
 * The LSS changed event.
 */
public class NILSSChangedEventImpl extends NILSSEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NILSSChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
