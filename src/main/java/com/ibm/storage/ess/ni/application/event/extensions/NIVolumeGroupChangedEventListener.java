package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the volume group changed event.
 */
public interface NIVolumeGroupChangedEventListener extends NIVolumeGroupEventListener {
}
