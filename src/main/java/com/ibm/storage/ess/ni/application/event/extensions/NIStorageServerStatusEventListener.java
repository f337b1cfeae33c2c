package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage server status event.
 */
public interface NIStorageServerStatusEventListener extends NIStorageServerEventListener {
}
