package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIArrayChangedEventListener;

/**
 * The array changed event.
 */
public class NIArrayChangedEventImpl extends NIArrayEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIArrayChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
