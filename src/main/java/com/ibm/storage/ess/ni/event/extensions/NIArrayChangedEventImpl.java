/*
 * Records an array's state before and after a change; its listener list is
 * [NIArrayChangedEventListener, NIArrayEventListener, NIEventListener], built once and cached per
 * class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIArrayChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIArray;

import java.util.Date;

/**
 * The array changed event.
 */
public class NIArrayChangedEventImpl extends NIArrayEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIArray oldResource;

	private NIArray newResource;

	public NIArrayChangedEventImpl() {
	}

	/**
	 * Stamps the current time here, whereas the no-argument constructor leaves date and both
	 * resources null.
	 */
	public NIArrayChangedEventImpl(NIArray oldResource, NIArray newResource) {
		date = new Date();
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIArrayChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
