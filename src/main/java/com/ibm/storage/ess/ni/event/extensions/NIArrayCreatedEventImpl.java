/*
 * Records an array that was created; its listener list is [NIArrayCreatedEventListener,
 * NIArrayEventListener, NIEventListener], built once and cached per class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIArrayCreatedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIArray;

import java.util.Date;

/**
 * The array created event.
 */
public class NIArrayCreatedEventImpl extends NIArrayEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIArray resource;

	public NIArrayCreatedEventImpl() {
	}

	/**
	 * Stamps the current time; the no-argument constructor leaves date and resource null.
	 */
	public NIArrayCreatedEventImpl(NIArray resource) {
		date = new Date();
		this.resource = resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIArrayCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
