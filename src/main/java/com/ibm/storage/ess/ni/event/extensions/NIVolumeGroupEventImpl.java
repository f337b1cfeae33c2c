/*
 * Root of the volume group events. It adds NIVolumeGroupEventListener to NIEventImpl's types.
 * Unlike NIVolumeEventImpl, it implements no event interface of its own.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Base of the volume group events.
 */
public class NIVolumeGroupEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	/**
	 * Hidden by each subclass's own cache.
	 */
	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIVolumeGroupEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
