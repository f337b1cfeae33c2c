/*
 * Forwards addEventListener straight to the shared service, so a listener added through any facade
 * is registered on that one service, and its NIUnsupportedException reaches the caller unchanged;
 * the id and client are fixed at construction.
 */
package com.ibm.storage.ess.ni.client.extensions.services.event;

import com.ibm.storage.ess.ni.application.event.NIEventListener;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.services.NIEventService;

/**
 * One caller's view of the event service its client shares with the other callers, told apart by
 * the caller's facade id. Listeners are added to and removed from the shared service.
 */
public class NIEventServiceFacade implements NIEventService {
	private final NIEventService eventService;

	private final int id;

	private final NIReliableCommunicationsClient client;

	public NIEventServiceFacade(NIEventService eventService, int id, NIReliableCommunicationsClient client) {
		this.eventService = eventService;
		this.id = id;
		this.client = client;
	}

	/**
	 * No filtering by facade id happens here; the listener object is passed on as given.
	 */
	public void addEventListener(NIEventListener listener) throws NIUnsupportedException {
		eventService.addEventListener(listener);
	}
}
