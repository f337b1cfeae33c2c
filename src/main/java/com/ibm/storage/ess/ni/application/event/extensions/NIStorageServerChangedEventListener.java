package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage server changed event.
 */
public interface NIStorageServerChangedEventListener extends NIStorageServerEventListener {
}
