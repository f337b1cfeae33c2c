/*
 * Records an aux volume that was created; its listener list is [NIAuxVolumeCreatedEventListener,
 * NIAuxVolumeEventListener, NIEventListener], built on the first call and cached in this class's
 * field.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAuxVolumeCreatedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;

import java.util.Date;

/**
 * The aux volume created event.
 */
public class NIAuxVolumeCreatedEventImpl extends NIAuxVolumeEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIAuxVolume resource;

	public NIAuxVolumeCreatedEventImpl() {
	}

	/**
	 * Stamps the current time; the no-argument constructor leaves date and resource null.
	 */
	public NIAuxVolumeCreatedEventImpl(NIAuxVolume resource) {
		date = new Date();
		this.resource = resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAuxVolumeCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
