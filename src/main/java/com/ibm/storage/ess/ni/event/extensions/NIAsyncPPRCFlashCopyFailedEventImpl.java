/*
 * Adds NIAsyncPPRCFlashCopyFailedEventListener at the front, so its four-element list runs from
 * this type through NIAsyncPPRCEventListener and NICopyServicesEventListener to NIEventListener,
 * built once.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAsyncPPRCFlashCopyFailedEventListener;

/**
 * The async PPRC flash copy failed event.
 */
public class NIAsyncPPRCFlashCopyFailedEventImpl extends NIAsyncPPRCEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAsyncPPRCFlashCopyFailedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
