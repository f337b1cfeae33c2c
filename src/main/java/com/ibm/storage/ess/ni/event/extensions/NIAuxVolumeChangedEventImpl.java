/*
 * Records an aux volume before and after a change; its listener list is
 * [NIAuxVolumeChangedEventListener, NIAuxVolumeEventListener, NIEventListener], built on the first
 * call and cached in this class's own field.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIAuxVolumeChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIAuxVolume;

import java.util.Date;

/**
 * The aux volume changed event.
 */
public class NIAuxVolumeChangedEventImpl extends NIAuxVolumeEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIAuxVolume oldResource;

	private NIAuxVolume newResource;

	public NIAuxVolumeChangedEventImpl() {
	}

	/**
	 * Stamps the current time here, whereas the no-argument constructor leaves date and both
	 * resources null.
	 */
	public NIAuxVolumeChangedEventImpl(NIAuxVolume oldResource, NIAuxVolume newResource) {
		date = new Date();
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIAuxVolumeChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
