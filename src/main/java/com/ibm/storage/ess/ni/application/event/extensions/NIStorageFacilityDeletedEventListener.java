package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the storage facility deleted event.
 */
public interface NIStorageFacilityDeletedEventListener extends NIStorageFacilityEventListener {
}
