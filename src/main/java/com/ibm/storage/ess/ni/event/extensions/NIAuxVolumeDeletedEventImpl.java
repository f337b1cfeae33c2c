/*
 * Records an aux volume that was deleted; its listener list is [NIAuxVolumeDeletedEventListener,
 * NIAuxVolumeEventListener, NIEventListener], built on the first call and cached in this class's
 * field.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAuxVolumeDeletedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;

import java.util.Date;

/**
 * The aux volume deleted event.
 */
public class NIAuxVolumeDeletedEventImpl extends NIAuxVolumeEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIAuxVolume resource;

	public NIAuxVolumeDeletedEventImpl() {
	}

	/**
	 * Stamps the current time; the no-argument constructor leaves date and resource null.
	 */
	public NIAuxVolumeDeletedEventImpl(NIAuxVolume resource) {
		date = new Date();
		this.resource = resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAuxVolumeDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
