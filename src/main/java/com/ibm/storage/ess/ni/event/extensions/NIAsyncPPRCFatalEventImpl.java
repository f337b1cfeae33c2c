/*
 * Adds NIAsyncPPRCFatalEventListener at the front, so its four-element list runs from this type
 * through NIAsyncPPRCEventListener and NICopyServicesEventListener to NIEventListener.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAsyncPPRCFatalEventListener;

/**
 * The async PPRC fatal event.
 */
public class NIAsyncPPRCFatalEventImpl extends NIAsyncPPRCEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAsyncPPRCFatalEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
