/*
 * Marks the creation of a rank, given to the constructor. The listener list combines this event's
 * listener type with the rank base list and is built only on the first call.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIRankCreatedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIRank;

import java.util.Date;

/**
 * The rank created event.
 */
public class NIRankCreatedEventImpl extends NIRankEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIRank resource;

	public NIRankCreatedEventImpl() {
	}

	/**
	 * Sets the inherited date to now. The no-arg constructor leaves both the date and the rank
	 * unset here.
	 */
	public NIRankCreatedEventImpl(NIRank resource) {
		date = new Date();
		this.resource = resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIRankCreatedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
