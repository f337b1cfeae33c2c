package com.ibm.storage.ess.ni.client.services;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.event.NIEvent;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.services.NIEventService;

/**
 * The client's event service: the connection hands it each event the server pushes. The service
 * interface declares no listener registration in this code, so an event has no one to go to; it
 * is traced.
 */
public class NIEventServiceImpl implements NIEventService {
	private static final Logger logger = NILoggerFactory.getLogger(NIEventServiceImpl.class);

	public void eventReceived(NIEvent event) {
		logger.debug_general("Event received from the server: " + event.getClass().getSimpleName());
	}
}
