/*
 * Marks a change to a PPRC pair; getListenerTypes combines its own listener type with the pair
 * base list and caches the result.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIPPRCPairChangedEventListener;

/**
 * The PPRC pair changed event.
 */
public class NIPPRCPairChangedEventImpl extends NIPPRCPairEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIPPRCPairChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
