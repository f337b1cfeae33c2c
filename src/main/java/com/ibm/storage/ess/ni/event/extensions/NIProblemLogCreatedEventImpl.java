/*
 * Marks the creation of a problem log entry; the listener list, built once, joins its own listener
 * type to the problem log base list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIProblemLogCreatedEventListener;

/**
 * The problem log created event.
 */
public class NIProblemLogCreatedEventImpl extends NIProblemLogEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIProblemLogCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
