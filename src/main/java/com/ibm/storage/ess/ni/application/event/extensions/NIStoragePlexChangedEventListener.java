package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage plex changed event.
 */
public interface NIStoragePlexChangedEventListener extends NIStoragePlexEventListener {
}
