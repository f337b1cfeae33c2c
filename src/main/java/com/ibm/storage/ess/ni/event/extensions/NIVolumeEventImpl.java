/*
 * Root of the volume events. It adds NIVolumeEventListener to the types NIEventImpl gives, and
 * every subclass builds its own list from this one, so a volume event listener is among the types
 * of every volume event.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Base of the volume events.
 */
public class NIVolumeEventImpl extends NIEventImpl implements NIVolumeEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Hidden by each subclass's own cache, so this one holds only the volume-level list.
	 */
	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIVolumeEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
