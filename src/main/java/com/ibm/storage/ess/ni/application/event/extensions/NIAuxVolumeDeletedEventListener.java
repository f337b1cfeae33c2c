package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the aux volume deleted event.
 */
public interface NIAuxVolumeDeletedEventListener extends NIAuxVolumeEventListener {
}
