/*
 * Places NIArrayEventListener between each array subclass's own type and NIEventListener; this
 * class caches its own two-element array, separate from the caches of its subclasses.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIArrayEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Base of the array events.
 */
public class NIArrayEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIArrayEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
