package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage plex created event.
 */
public interface NIStoragePlexCreatedEventListener extends NIStoragePlexEventListener {
}
