package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupDeletedEventListener;

/**
 * The volume group deleted event.
 */
public class NIVolumeGroupDeletedEventImpl extends NIVolumeGroupEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIVolumeGroupDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
