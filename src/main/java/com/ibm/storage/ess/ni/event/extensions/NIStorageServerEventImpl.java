/*
 * Base of the storage server events: adds the server listener to the base event's types once, and
 * its subclasses build their own lists on top of this one.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Base of the storage server events.
 */
public class NIStorageServerEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIStorageServerEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
