/*
 * Marks the deletion of a rank, given at construction. getListenerTypes builds its list once from
 * this event's listener type and the rank base list, then reuses it.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIRankDeletedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIRank;

import java.util.Date;

/**
 * The rank deleted event.
 */
public class NIRankDeletedEventImpl extends NIRankEventImpl {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIRank resource;

	public NIRankDeletedEventImpl() {
	}

	/**
	 * The date is taken at construction; the rank is stored as passed, null included.
	 */
	public NIRankDeletedEventImpl(NIRank resource) {
		date = new Date();
		this.resource = resource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIRankDeletedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
