/*
 * Adds NIAsyncPPRCEventListener ahead of the copy services list, giving [NIAsyncPPRCEventListener,
 * NICopyServicesEventListener, NIEventListener] for itself and as the tail of its subclasses'
 * lists.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAsyncPPRCEventListener;

/**
 * Base of the async PPRC events.
 */
public class NIAsyncPPRCEventImpl extends NICopyServicesEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAsyncPPRCEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
