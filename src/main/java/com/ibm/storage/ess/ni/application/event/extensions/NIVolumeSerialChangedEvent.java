package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * The serial numbers of volumes changed.
 */
public interface NIVolumeSerialChangedEvent extends NIVolumeEvent {
}
