/*
 * Marks the management console going offline; its listener list combines its own listener type
 * with the connection base list and is built only on first request.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIManagementConsoleOfflineEventListener;

/**
 * The management console offline event.
 */
public class NIManagementConsoleOfflineEventImpl extends NIConnectionEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIManagementConsoleOfflineEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
