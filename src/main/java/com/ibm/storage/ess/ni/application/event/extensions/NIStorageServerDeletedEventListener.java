package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage server deleted event.
 */
public interface NIStorageServerDeletedEventListener extends NIStorageServerEventListener {
}
