/*
 * Marks a change to a flash copy; getListenerTypes combines its own listener type with the flash
 * copy base list, which in turn rests on the copy services list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIFlashCopyChangedEventListener;

/**
 * The flash copy changed event.
 */
public class NIFlashCopyChangedEventImpl extends NIFlashCopyEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIFlashCopyChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
