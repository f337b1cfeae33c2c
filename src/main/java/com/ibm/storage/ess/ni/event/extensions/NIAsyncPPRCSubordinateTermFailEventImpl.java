/*
 * Adds NIAsyncPPRCSubordinateTermFailEventListener at the front, so its four-element list runs
 * from this type through NIAsyncPPRCEventListener and NICopyServicesEventListener to
 * NIEventListener, built once and cached.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAsyncPPRCSubordinateTermFailEventListener;

/**
 * The async PPRC subordinate term fail event.
 */
public class NIAsyncPPRCSubordinateTermFailEventImpl extends NIAsyncPPRCEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAsyncPPRCSubordinateTermFailEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
