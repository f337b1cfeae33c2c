package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the aux volume created event.
 */
public interface NIAuxVolumeCreatedEventListener extends NIAuxVolumeEventListener {
}
