/*
 * Event contract that pairs an integer status-change kind with the ID of the storage server it
 * concerns.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;

/**
 * The status of a storage server changed.
 */
public interface NIStorageServerStatusEvent extends NIEvent {
	/**
	 * Returns the kind of status change; 0 is a warmstart.
	 */
	public int getEventType();

	/**
	 * Tells listeners which server the status change applies to, so they can act on that server
	 * alone.
	 */
	public NIStorageServerID getStorageServerID();
}
