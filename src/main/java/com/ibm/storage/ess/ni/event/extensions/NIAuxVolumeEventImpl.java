/*
 * Places NIAuxVolumeEventListener between each aux volume subclass's own type and NIEventListener;
 * this class caches its own two-element array, separate from the caches of its subclasses.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAuxVolumeEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Base of the aux volume events.
 */
public class NIAuxVolumeEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAuxVolumeEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
