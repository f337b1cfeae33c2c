package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the SCSI host deleted event.
 */
public interface NISCSIHostDeletedEventListener extends NISCSIHostEventListener {
}
