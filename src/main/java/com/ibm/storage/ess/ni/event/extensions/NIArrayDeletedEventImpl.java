/*
 * Records an array that was deleted; its listener list is [NIArrayDeletedEventListener,
 * NIArrayEventListener, NIEventListener], built once and cached per class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIArrayDeletedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIArray;

import java.util.Date;

/**
 * The array deleted event.
 */
public class NIArrayDeletedEventImpl extends NIArrayEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIArray resource;

	public NIArrayDeletedEventImpl() {
	}

	/**
	 * Stamps the current time; the no-argument constructor leaves date and resource null.
	 */
	public NIArrayDeletedEventImpl(NIArray resource) {
		date = new Date();
		this.resource = resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIArrayDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
