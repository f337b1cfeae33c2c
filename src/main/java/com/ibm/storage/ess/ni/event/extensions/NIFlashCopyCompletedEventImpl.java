/*
 * Marks the completion of a flash copy; its listener list is built once from its own listener type
 * and the flash copy base list, then cached.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIFlashCopyCompletedEventListener;

/**
 * The flash copy completed event.
 */
public class NIFlashCopyCompletedEventImpl extends NIFlashCopyEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIFlashCopyCompletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
