/*
 * Marks the creation of a PPRC pair; its listener list is built once from its own listener type
 * and the pair base list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPairCreatedEventListener;

/**
 * The PPRC pair created event.
 */
public class NIPPRCPairCreatedEventImpl extends NIPPRCPairEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIPPRCPairCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
