package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAuxVolumeCreatedEventListener;

/**
 * The aux volume created event.
 */
public class NIAuxVolumeCreatedEventImpl extends NIAuxVolumeEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAuxVolumeCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
