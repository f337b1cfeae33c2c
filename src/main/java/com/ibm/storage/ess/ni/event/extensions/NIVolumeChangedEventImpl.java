/*
 * Holds a volume before and after a change, as passed to the constructor, which also stamps the
 * current time. getListenerTypes adds the volume-changed listener to the volume event base's types
 * and builds the array only once per class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIVolume;

import java.util.Date;

/**
 * The volume changed; carries it before and after the change.
 */
public class NIVolumeChangedEventImpl extends NIVolumeEventImpl implements NIVolumeChangedEvent {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIVolume oldResource;
	private NIVolume newResource;

	/**
	 * Leaves both volumes and the date unset; this class has no setData, so nothing here fills
	 * them afterwards.
	 */
	public NIVolumeChangedEventImpl() {
	}

	/**
	 * The order is old, then new; both have the same type, so swapping them would still compile.
	 */
	public NIVolumeChangedEventImpl(NIVolume oldResource, NIVolume newResource) {
		date = new Date();
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	public NIVolume getOldResource() {
		return oldResource;
	}

	public NIVolume getNewResource() {
		return newResource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIVolumeChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
