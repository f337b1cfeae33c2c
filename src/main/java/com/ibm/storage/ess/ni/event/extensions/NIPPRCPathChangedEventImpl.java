/*
 * Marks a change to a PPRC path; its listener list joins its own listener type to the path base
 * list and is built once.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPathChangedEventListener;

/**
 * The PPRC path changed event.
 */
public class NIPPRCPathChangedEventImpl extends NIPPRCPathEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIPPRCPathChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
