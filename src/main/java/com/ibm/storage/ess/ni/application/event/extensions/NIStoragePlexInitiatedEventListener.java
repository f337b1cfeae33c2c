package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage plex initiated event.
 */
public interface NIStoragePlexInitiatedEventListener extends NIStoragePlexEventListener {
}
