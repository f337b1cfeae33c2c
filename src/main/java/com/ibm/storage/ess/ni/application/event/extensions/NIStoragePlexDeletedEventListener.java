package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage plex deleted event.
 */
public interface NIStoragePlexDeletedEventListener extends NIStoragePlexEventListener {
}
