package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NILSSDeletedEventListener;

/**
 * The LSS deleted event.
 */
public class NILSSDeletedEventImpl extends NILSSEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NILSSDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
