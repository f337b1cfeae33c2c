package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupCreatedEventListener;

/**
 * The volume group created event.
 */
public class NIVolumeGroupCreatedEventImpl extends NIVolumeGroupEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIVolumeGroupCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
