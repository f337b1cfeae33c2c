package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage facility changed event.
 */
public interface NIStorageFacilityChangedEventListener extends NIStorageFacilityEventListener {
}
