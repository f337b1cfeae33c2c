/*
 * Marks a change to the problem log; getListenerTypes combines its own listener type with the
 * problem log base list and keeps the result.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIProblemLogChangedEventListener;

/**
 * The problem log changed event.
 */
public class NIProblemLogChangedEventImpl extends NIProblemLogEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIProblemLogChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
