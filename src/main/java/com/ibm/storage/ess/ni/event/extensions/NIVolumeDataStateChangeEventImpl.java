/*
 * Adds no data to a volume event. It only puts NIVolumeDataStateChangeEventListener into the
 * listener types, next to the types the volume event gives, and caches that list in its own static
 * field.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeDataStateChangeEventListener;

/**
 * The volume data state change event.
 */
public class NIVolumeDataStateChangeEventImpl extends NIVolumeEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIVolumeDataStateChangeEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
