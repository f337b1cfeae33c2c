package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the SCSI host changed event.
 */
public interface NISCSIHostChangedEventListener extends NISCSIHostEventListener {
}
