/*
 * Marks the creation of an extent pool, with the pool given to the constructor. Only the two
 * constructors and the cached listener list are defined here, and that list combines this event's
 * listener type with the extent pool base list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolCreatedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;

import java.util.Date;

/**
 * The extent pool created event.
 */
public class NIExtentPoolCreatedEventImpl extends NIExtentPoolEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIExtentPool resource;

	public NIExtentPoolCreatedEventImpl() {
	}

	/**
	 * Stamps the event with the current time in the inherited date field. The no-arg constructor
	 * sets neither the date nor the resource in this class.
	 */
	public NIExtentPoolCreatedEventImpl(NIExtentPool resource) {
		date = new Date();
		this.resource = resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIExtentPoolCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
