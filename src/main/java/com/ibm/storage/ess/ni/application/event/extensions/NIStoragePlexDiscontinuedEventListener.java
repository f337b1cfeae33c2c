package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage plex discontinued event.
 */
public interface NIStoragePlexDiscontinuedEventListener extends NIStoragePlexEventListener {
}
