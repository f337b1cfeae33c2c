/*
 * Marks a deletion from the problem log; its cached listener list combines its own listener type
 * with the problem log base list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIProblemLogDeletedEventListener;

/**
 * The problem log deleted event.
 */
public class NIProblemLogDeletedEventImpl extends NIProblemLogEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIProblemLogDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
