/*
 * Extends the session event's listener types with the session member listener, building the array
 * on first use and keeping it in a field that belongs to this class alone.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NISessionMemberEventListener;

/**
 * The session member event.
 */
public class NISessionMemberEventImpl extends NISessionEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NISessionMemberEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
