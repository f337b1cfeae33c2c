/*
 * An ESS domain element modified event: its listener types join that listener with the types of
 * the general ESS event.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIESSDomainElementModifiedEventListener;

/**
 * The ESS domain element modified event.
 */
public class NIESSDomainElementModifiedEventImpl extends NIESSEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		// The parent's list comes from its own call and cache, and this class caches the joined
		// result in its own field.
		if (listenerTypes == null) {
			listenerTypes = prepend(NIESSDomainElementModifiedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
