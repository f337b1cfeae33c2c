package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the volume group created event.
 */
public interface NIVolumeGroupCreatedEventListener extends NIVolumeGroupEventListener {
}
