/*
 * Marks the creation of an LSS, given to the constructor. getListenerTypes builds the list once
 * from this event's listener type and the LSS base list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NILSSCreatedEventListener;
import com.ibm.storage.ess.ni.application.resource.NILSS;

import java.util.Date;

/**
 * The LSS created event.
 */
public class NILSSCreatedEventImpl extends NILSSEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NILSS resource;

	public NILSSCreatedEventImpl() {
	}

	/**
	 * Stamps the current time into the inherited date; the LSS is kept as passed, null included.
	 */
	public NILSSCreatedEventImpl(NILSS resource) {
		date = new Date();
		this.resource = resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NILSSCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
