/*
 * Base for the LSS created, changed and deleted events; its cached list joins the LSS listener
 * type to the general event list, and the three subclasses build theirs on it.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NILSSEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Base of the LSS events.
 */
public class NILSSEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NILSSEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
