/*
 * Sends events to NICLEventListener and then NIEventListener; the two-element list is built on the
 * first call to getListenerTypes and returned unchanged afterwards.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NICLEventListener;
import com.ibm.storage.ess.ni.event.NIEventImpl;

/**
 * The CL event.
 */
public class NICLEventImpl extends NIEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NICLEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
