package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the volume data state change event.
 */
public interface NIVolumeDataStateChangeEventListener extends NIVolumeEventListener {
}
