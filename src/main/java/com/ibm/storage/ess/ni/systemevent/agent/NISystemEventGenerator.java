package com.ibm.storage.ess.ni.systemevent.agent;

import com.ibm.storage.ess.ni.event.NIEventImpl;

import java.util.List;

/**
 * Turns an event (a resource changed, was created or deleted) into the system events it means.
 */
public interface NISystemEventGenerator {

	/**
	 * @return the system events (NISystemEventImpl) the event gives, never null
	 */
	public List generateFromEvent(NIEventImpl event);

	/**
	 * @return true when this server raises the system events of the event: it owns the resource
	 */
	public boolean ownResourceLocally(NIEventImpl event);
}
