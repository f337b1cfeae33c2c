/*
 * Tells a client that events were lost; getListenerTypes builds [NIEventLostEventListener,
 * NIEventListener] on the first call and returns that same cached array afterwards.
 */
package com.ibm.storage.ess.ni.event;

import com.ibm.storage.ess.ni.application.event.NIEventLostEventListener;

/**
 * Tells a client that events meant for it were lost.
 */
public class NIEventLostEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIEventLostEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
