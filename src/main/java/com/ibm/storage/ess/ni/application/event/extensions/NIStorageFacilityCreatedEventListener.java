package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage facility created event.
 */
public interface NIStorageFacilityCreatedEventListener extends NIStorageFacilityEventListener {
}
