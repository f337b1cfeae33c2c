/*
 * Marks a change to an LSS, with its state before and after. The two-argument constructor is the
 * one that sets the date; the listener list joins this event's listener type to the LSS base list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NILSSChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NILSS;

import java.util.Date;

/**
 * The LSS changed event.
 */
public class NILSSChangedEventImpl extends NILSSEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NILSS oldResource;

	private NILSS newResource;

	public NILSSChangedEventImpl() {
	}

	/**
	 * Sets the inherited date to now and keeps both states as passed. The no-arg constructor
	 * leaves all three unset here.
	 */
	public NILSSChangedEventImpl(NILSS oldResource, NILSS newResource) {
		date = new Date();
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NILSSChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
