package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the aux volume data state change event.
 */
public interface NIAuxVolumeDataStateChangeEventListener extends NIAuxVolumeEventListener {
}
