package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the system event created event.
 */
public interface NISystemEventCreatedEventListener extends NISystemEventEventListener {
}
