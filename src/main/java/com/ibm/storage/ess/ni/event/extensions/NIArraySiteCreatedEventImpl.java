/*
 * Puts NIArraySiteCreatedEventListener ahead of the array site list, giving
 * [NIArraySiteCreatedEventListener, NIArraySiteEventListener, NIEventListener], built on the first
 * call and then reused.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIArraySiteCreatedEventListener;

/**
 * The array site created event.
 */
public class NIArraySiteCreatedEventImpl extends NIArraySiteEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIArraySiteCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
