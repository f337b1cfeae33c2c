/*
 * Marks the deletion of a PPRC path; its listener list, built on first use, joins its own listener
 * type to the path base list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPathDeletedEventListener;

/**
 * The PPRC path deleted event.
 */
public class NIPPRCPathDeletedEventImpl extends NIPPRCPathEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIPPRCPathDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
