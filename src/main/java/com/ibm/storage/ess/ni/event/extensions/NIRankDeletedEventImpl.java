package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIRankDeletedEventListener;

/**
 * The rank deleted event.
 */
public class NIRankDeletedEventImpl extends NIRankEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIRankDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
