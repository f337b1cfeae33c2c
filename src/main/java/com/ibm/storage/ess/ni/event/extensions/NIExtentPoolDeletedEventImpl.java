/*
 * Marks the deletion of an extent pool, with the pool given at construction. The listener list is
 * built on first request by prepend from this event's listener type and the extent pool base list,
 * then reused.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIExtentPoolDeletedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;

import java.util.Date;

/**
 * The extent pool deleted event.
 */
public class NIExtentPoolDeletedEventImpl extends NIExtentPoolEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIExtentPool resource;

	public NIExtentPoolDeletedEventImpl() {
	}

	/**
	 * Sets the inherited date to the moment of construction; the pool is stored as passed, null
	 * included.
	 */
	public NIExtentPoolDeletedEventImpl(NIExtentPool resource) {
		date = new Date();
		this.resource = resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIExtentPoolDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
