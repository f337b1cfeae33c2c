package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the volume group deleted event.
 */
public interface NIVolumeGroupDeletedEventListener extends NIVolumeGroupEventListener {
}
