package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAuxVolumeDeletedEventListener;

/**
 * The aux volume deleted event.
 */
public class NIAuxVolumeDeletedEventImpl extends NIAuxVolumeEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAuxVolumeDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
