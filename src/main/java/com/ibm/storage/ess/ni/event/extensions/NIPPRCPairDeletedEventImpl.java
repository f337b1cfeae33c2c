/*
 * Marks the deletion of a PPRC pair; the listener list combines this event's listener type with
 * the pair base list, cached for the class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPairDeletedEventListener;

/**
 * The PPRC pair deleted event.
 */
public class NIPPRCPairDeletedEventImpl extends NIPPRCPairEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIPPRCPairDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
