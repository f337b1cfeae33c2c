package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the SCSI host created event.
 */
public interface NISCSIHostCreatedEventListener extends NISCSIHostEventListener {
}
