package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the aux volume changed event.
 */
public interface NIAuxVolumeChangedEventListener extends NIAuxVolumeEventListener {
}
