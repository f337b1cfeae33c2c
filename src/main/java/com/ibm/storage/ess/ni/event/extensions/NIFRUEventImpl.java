/*
 * Base for the FRU created, changed and deleted events. Its cached list, made from the FRU
 * listener type and the general event list, is what each of those subclasses combines with its own
 * listener type.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIFRUEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Base of the FRU events.
 */
public class NIFRUEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIFRUEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
