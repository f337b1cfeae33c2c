package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the FRU created event.
 */
public interface NIFRUCreatedEventListener extends NIFRUEventListener {
}
