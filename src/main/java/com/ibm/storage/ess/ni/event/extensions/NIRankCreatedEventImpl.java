package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIRankCreatedEventListener;

/**
 * The rank created event.
 */
public class NIRankCreatedEventImpl extends NIRankEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIRankCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
