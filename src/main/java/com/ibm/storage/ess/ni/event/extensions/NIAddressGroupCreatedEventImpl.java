/*
 * Puts NIAddressGroupCreatedEventListener ahead of the address group list, giving
 * [NIAddressGroupCreatedEventListener, NIAddressGroupEventListener, NIEventListener], built on the
 * first call and kept in this class's own static field.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAddressGroupCreatedEventListener;

/**
 * The address group created event.
 */
public class NIAddressGroupCreatedEventImpl extends NIAddressGroupEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAddressGroupCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
