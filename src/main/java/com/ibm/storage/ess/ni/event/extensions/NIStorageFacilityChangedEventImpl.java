/*
 * Holds a storage facility before and after a change, as passed to the constructor, which also
 * stamps the current time. getListenerTypes adds the changed-facility listener to the facility
 * event base's types and computes the array only once for the class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIStorageFacilityChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageFacilityChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;

import java.util.Date;

/**
 * The storage facility changed; carries it before and after the change.
 */
public class NIStorageFacilityChangedEventImpl extends NIStorageFacilityEventImpl implements NIStorageFacilityChangedEvent {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIStorageFacility oldResource;
	private NIStorageFacility newResource;

	/**
	 * Leaves both facilities and the date unset; this class has no setData, so nothing here fills
	 * them afterwards.
	 */
	public NIStorageFacilityChangedEventImpl() {
	}

	/**
	 * The order is old, then new; both have the same type, so swapping them would still compile.
	 */
	public NIStorageFacilityChangedEventImpl(NIStorageFacility oldResource, NIStorageFacility newResource) {
		date = new Date();
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	public NIStorageFacility getOldResource() {
		return oldResource;
	}

	public NIStorageFacility getNewResource() {
		return newResource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIStorageFacilityChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
