/*
 * Marks a FRU deletion; its listener list, cached per class, combines its own listener type with
 * the list of the FRU base event.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIFRUDeletedEventListener;

/**
 * The FRU deleted event.
 */
public class NIFRUDeletedEventImpl extends NIFRUEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIFRUDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
