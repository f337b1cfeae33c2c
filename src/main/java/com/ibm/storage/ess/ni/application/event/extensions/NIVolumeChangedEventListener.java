package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the volume changed event.
 */
public interface NIVolumeChangedEventListener extends NIVolumeEventListener {
}
