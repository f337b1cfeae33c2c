/*
 * An ESS domain element removed event: its listener types join that listener with the types of the
 * general ESS event.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIESSDomainElementRemovedEventListener;

/**
 * The ESS domain element removed event.
 */
public class NIESSDomainElementRemovedEventImpl extends NIESSEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		// The parent's list comes from its own call and cache, and this class caches the joined
		// result in its own field.
		if (listenerTypes == null) {
			listenerTypes = prepend(NIESSDomainElementRemovedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
