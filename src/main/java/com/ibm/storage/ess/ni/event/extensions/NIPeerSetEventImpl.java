/*
 * Marks the setting of a peer and carries no data; its listener list combines its own listener
 * type with the base event list and is cached.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIPeerSetEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * The peer set event.
 */
public class NIPeerSetEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIPeerSetEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
