package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the volume created event.
 */
public interface NIVolumeCreatedEventListener extends NIVolumeEventListener {
}
