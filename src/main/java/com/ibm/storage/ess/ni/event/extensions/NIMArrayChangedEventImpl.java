/*
 * Carries one change of an array, with its state before and after. Only the two-argument
 * constructor sets the date and both resources; after the no-arg constructor the getters return
 * null. The listener list combines this event's listener type with the array base list and is
 * built once.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIMArrayChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIMArrayChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIMArray;

import java.util.Date;

/**
 * The array changed; carries it before and after the change.
 */
public class NIMArrayChangedEventImpl extends NIMArrayEventImpl implements NIMArrayChangedEvent {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIMArray oldResource;
	private NIMArray newResource;

	public NIMArrayChangedEventImpl() {
	}

	/**
	 * Stamps the inherited date with the current time; both arrays are kept as passed, so either
	 * may be null.
	 */
	public NIMArrayChangedEventImpl(NIMArray oldResource, NIMArray newResource) {
		date = new Date();
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	public NIMArray getOldResource() {
		return oldResource;
	}

	public NIMArray getNewResource() {
		return newResource;
	}

	/**
	 * Cached per class; the array base list is filled before this class's listener type is
	 * combined with it.
	 */
	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIMArrayChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
