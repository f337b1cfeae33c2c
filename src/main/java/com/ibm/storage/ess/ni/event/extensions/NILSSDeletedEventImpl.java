/*
 * Marks the deletion of an LSS, given to the constructor. The listener list combines this event's
 * listener type with the LSS base list and is cached for the class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NILSSDeletedEventListener;
import com.ibm.storage.ess.ni.application.resource.NILSS;

import java.util.Date;

/**
 * The LSS deleted event.
 */
public class NILSSDeletedEventImpl extends NILSSEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NILSS resource;

	public NILSSDeletedEventImpl() {
	}

	/**
	 * The date comes from the moment of construction; the no-arg constructor sets neither it nor
	 * the resource here.
	 */
	public NILSSDeletedEventImpl(NILSS resource) {
		date = new Date();
		this.resource = resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NILSSDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
