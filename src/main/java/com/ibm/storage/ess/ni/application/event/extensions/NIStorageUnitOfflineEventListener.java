package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage unit offline event.
 */
public interface NIStorageUnitOfflineEventListener extends NIConnectionEventListener {
}
