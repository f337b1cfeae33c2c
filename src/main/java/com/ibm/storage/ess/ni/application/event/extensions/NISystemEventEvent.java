package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.identifiers.NISystemEventID;

/**
 * An event about a system event.
 */
public interface NISystemEventEvent extends NIEvent {
	/**
	 * Returns the system event this event is about.
	 */
	public NISystemEventID getSystemEventID();

	/**
	 * Returns the system events this event is about.
	 */
	public NISystemEventID[] getSystemEventIDs();
}
