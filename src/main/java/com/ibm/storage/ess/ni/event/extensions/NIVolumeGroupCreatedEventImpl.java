/*
 * Holds the created volume group and gives listener types made of
 * NIVolumeGroupCreatedEventListener plus those of the volume group event. The list is built on the
 * first call and reused.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupCreatedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;

import java.util.Date;

/**
 * The volume group created event.
 */
public class NIVolumeGroupCreatedEventImpl extends NIVolumeGroupEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIVolumeGroup resource;

	public NIVolumeGroupCreatedEventImpl() {
	}

	/**
	 * Stamps the event with the build time.
	 */
	public NIVolumeGroupCreatedEventImpl(NIVolumeGroup resource) {
		date = new Date();
		this.resource = resource;
	}

	/**
	 * Each call after the first returns the same cached array.
	 */
	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIVolumeGroupCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
