/*
 * Holds the ID of the storage server whose status changed and an int that tells the kind of
 * change. Both are set by the two-argument constructor, which also stamps the current time.
 * getListenerTypes adds the status listener to the server event's types once per class.
 */
package com.ibm.storage.ess.ni.event.extensions;

import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerStatusEvent;
import com.ibm.storage.ess.ni.application.event.extensions.NIStorageServerStatusEventListener;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;

import java.util.Date;

/**
 * The status of a storage server changed; the event type tells how (0 is a warmstart).
 */
public class NIStorageServerStatusEventImpl extends NIStorageServerEventImpl implements NIStorageServerStatusEvent {
	private static final long serialVersionUID = 1L;

	private static Class[] listenerTypes = null;

	private NIStorageServerID storageServerID;
	/**
	 * Stored exactly as passed; the constructor does not check it against any range.
	 */
	private int eventType;

	/**
	 * Leaves the ID null and the event type 0, which the class comment reads as a warmstart.
	 */
	public NIStorageServerStatusEventImpl() {
	}

	public NIStorageServerStatusEventImpl(NIStorageServerID storageServerID, int eventType) {
		date = new Date();
		this.storageServerID = storageServerID;
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}

	public NIStorageServerID getStorageServerID() {
		return storageServerID;
	}

	public Class[] getListenerTypes() {
		if (listenerTypes == null) {
			listenerTypes = prepend(NIStorageServerStatusEventListener.class, super.getListenerTypes());
		}
		return listenerTypes;
	}
}
