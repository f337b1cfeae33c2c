/*
 * Base for the problem log created, changed and deleted events; its cached list joins the problem
 * log listener type to the general event list, and each subclass builds its list on it.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIProblemLogEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Base of the problem log events.
 */
public class NIProblemLogEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIProblemLogEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
