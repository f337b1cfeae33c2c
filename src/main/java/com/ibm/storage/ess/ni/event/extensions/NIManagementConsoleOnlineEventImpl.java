/*
 * Marks the management console coming online; the listener list, built once and cached per class,
 * joins its own listener type to the connection base list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIManagementConsoleOnlineEventListener;

/**
 * The management console online event.
 */
public class NIManagementConsoleOnlineEventImpl extends NIConnectionEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIManagementConsoleOnlineEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
