package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the volume deleted event.
 */
public interface NIVolumeDeletedEventListener extends NIVolumeEventListener {
}
