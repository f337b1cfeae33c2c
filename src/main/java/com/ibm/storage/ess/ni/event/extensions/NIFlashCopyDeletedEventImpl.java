/*
 * Marks the deletion of a flash copy; the listener list combines its own listener type with the
 * list of the flash copy base event and is built only once.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIFlashCopyDeletedEventListener;

/**
 * The flash copy deleted event.
 */
public class NIFlashCopyDeletedEventImpl extends NIFlashCopyEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIFlashCopyDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
