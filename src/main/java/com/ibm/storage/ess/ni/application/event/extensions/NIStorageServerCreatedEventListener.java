package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage server created event.
 */
public interface NIStorageServerCreatedEventListener extends NIStorageServerEventListener {
}
