/*
 * Puts NIArraySiteDeletedEventListener ahead of the array site list, giving
 * [NIArraySiteDeletedEventListener, NIArraySiteEventListener, NIEventListener], built on the first
 * call and then reused.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIArraySiteDeletedEventListener;

/**
 * The array site deleted event.
 */
public class NIArraySiteDeletedEventImpl extends NIArraySiteEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIArraySiteDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
