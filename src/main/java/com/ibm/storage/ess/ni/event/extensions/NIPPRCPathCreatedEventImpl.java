/*
 * Marks the creation of a PPRC path; the cached listener list combines its own listener type with
 * the PPRC path base list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPathCreatedEventListener;

/**
 * The PPRC path created event.
 */
public class NIPPRCPathCreatedEventImpl extends NIPPRCPathEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIPPRCPathCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
