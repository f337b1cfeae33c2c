package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAuxVolumeChangedEventListener;

/**
 * The aux volume changed event.
 */
public class NIAuxVolumeChangedEventImpl extends NIAuxVolumeEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAuxVolumeChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
