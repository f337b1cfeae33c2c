/*
 * Base for the array events; its cached list joins the array listener type to the general event
 * list, and the change event builds its own list on it.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIMArrayEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * Base of the m array events.
 */
public class NIMArrayEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIMArrayEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
