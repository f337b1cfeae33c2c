package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolCreatedEventListener;

/**
 * The extent pool created event.
 */
public class NIExtentPoolCreatedEventImpl extends NIExtentPoolEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIExtentPoolCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
