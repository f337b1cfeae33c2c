package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage unit online event.
 */
public interface NIStorageUnitOnlineEventListener extends NIConnectionEventListener {
}
