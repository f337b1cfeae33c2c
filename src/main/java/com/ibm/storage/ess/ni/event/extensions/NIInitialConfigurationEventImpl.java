/*
 * Marks the initial configuration; it carries no data. Its listener list combines its own listener
 * type with the base event list by prepend, and is built on the first call, then reused.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIInitialConfigurationEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * The initial configuration event.
 */
public class NIInitialConfigurationEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIInitialConfigurationEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
