package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIArrayDeletedEventListener;

/**
 * The array deleted event.
 */
public class NIArrayDeletedEventImpl extends NIArrayEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIArrayDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
