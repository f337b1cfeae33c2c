/*
 * Marks the deletion of a peer; it carries no data. The listener list is built once from its own
 * listener type and the base event list, then reused.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIPeerDeletedEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * The peer deleted event.
 */
public class NIPeerDeletedEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIPeerDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
