/*
 * Puts NIArraySiteChangedEventListener ahead of the array site list, giving
 * [NIArraySiteChangedEventListener, NIArraySiteEventListener, NIEventListener], built on the first
 * call and then reused.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIArraySiteChangedEventListener;

/**
 * The array site changed event.
 */
public class NIArraySiteChangedEventImpl extends NIArraySiteEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIArraySiteChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
