/*
 * Puts NIAuxVolumeDataStateChangeEventListener ahead of the aux volume list, giving
 * [NIAuxVolumeDataStateChangeEventListener, NIAuxVolumeEventListener, NIEventListener], built on
 * the first call and then reused.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAuxVolumeDataStateChangeEventListener;

/**
 * The aux volume data state change event.
 */
public class NIAuxVolumeDataStateChangeEventImpl extends NIAuxVolumeEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAuxVolumeDataStateChangeEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
