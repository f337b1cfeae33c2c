/*
 * Puts NIAddressGroupDeletedEventListener ahead of the address group list, giving
 * [NIAddressGroupDeletedEventListener, NIAddressGroupEventListener, NIEventListener], built on the
 * first call and kept in this class's own static field.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAddressGroupDeletedEventListener;

/**
 * The address group deleted event.
 */
public class NIAddressGroupDeletedEventImpl extends NIAddressGroupEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAddressGroupDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
