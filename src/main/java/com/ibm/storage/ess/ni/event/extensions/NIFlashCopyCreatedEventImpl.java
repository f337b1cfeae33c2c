/*
 * Marks the creation of a flash copy; the listener list, cached for the class, combines its own
 * listener type with the flash copy base list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIFlashCopyCreatedEventListener;

/**
 * The flash copy created event.
 */
public class NIFlashCopyCreatedEventImpl extends NIFlashCopyEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIFlashCopyCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
