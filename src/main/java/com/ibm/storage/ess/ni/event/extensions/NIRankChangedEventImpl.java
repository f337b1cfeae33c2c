/*
 * Carries one change of a rank, with its state before and after, either from the constructor or
 * decoded by setData from one binary record. setData reads the length of the old record first,
 * because the new rank starts right after it. The getters return null until one of these paths has
 * run. The listener list is built once from this event's listener type and the rank base list.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIRankChangedEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIRankChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.util.NIByteArray;

import java.util.Date;

/**
 * The rank changed; carries it before and after the change, decoded from one record that
 * holds the old and the new rank.
 */
public class NIRankChangedEventImpl extends NIRankEventImpl implements NIRankChangedEvent {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIRank oldResource;
	private NIRank newResource;

	public NIRankChangedEventImpl() {
	}

	/**
	 * Stamps the current time into the inherited date; setData does not touch the date.
	 */
	public NIRankChangedEventImpl(NIRank oldResource, NIRank newResource) {
		date = new Date();
		this.oldResource = oldResource;
		this.newResource = newResource;
	}

	/**
	 * The byte order flag is at 0 and the length of the old record at 4; the old record starts
	 * at 20 and the new one right after it.
	 */
	public void setData(byte[] data) {
		NIByteArray ba = new NIByteArray(data);
		ba.setBigEndian(ba.extractBooleanZeroTrue(0));
		int oldLength = ba.extractInt(4, true);
		// The old rank begins at the fixed offset 20, after the header.
		oldResource = extractNIRank(ba, 20, false);
		// The new rank's start depends on oldLength; if the old record is 100 bytes long, it is
		// read from 20 + 100 = 120.
		newResource = extractNIRank(ba, 20 + oldLength, false);
	}

	public NIRank getOldResource() {
		return oldResource;
	}

	public NIRank getNewResource() {
		return newResource;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			// Cached for the class; the rank base list is filled before this class's listener type
			// is combined with it.
			listenerTypes = prepend(NIRankChangedEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
