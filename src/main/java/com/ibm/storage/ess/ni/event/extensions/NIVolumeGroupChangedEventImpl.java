/*
 * Reports a volume group change with the group as it was and as it now is. Its listener types add
 * NIVolumeGroupChangedEventListener to those of the volume group event and are cached after the
 * first call.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;

import java.util.Date;

/**
 * The volume group changed; carries it before and after the change.
 */
public class NIVolumeGroupChangedEventImpl extends NIVolumeGroupEventImpl implements NIVolumeGroupChangedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * A separate cache from the parent's, so each level keeps its own list.
	 */
	private static Class[] listenerTypes = null;

	private NIVolumeGroup oldResource;
	private NIVolumeGroup newResource;

	/**
	 * Leaves the date and both groups null.
	 */
	public NIVolumeGroupChangedEventImpl() {
	}

	/**
	 * Stamps the event with the build time and keeps both references as given. Nothing here checks
	 * that they name the same group or that they are non-null.
	 */
	public NIVolumeGroupChangedEventImpl(NIVolumeGroup oldResource, NIVolumeGroup newResource) {
		date = new Date();
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	public NIVolumeGroup getOldResource() {
		return oldResource;
	}

	public NIVolumeGroup getNewResource() {
		return newResource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIVolumeGroupChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
