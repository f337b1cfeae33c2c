/*
 * Adds the repository-full listener interface to the listener types of the base event, building
 * the array on the first call and returning the same array on every later call.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIRepositoryFullEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * The repository full event.
 */
public class NIRepositoryFullEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIRepositoryFullEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
