package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the SCSI host port deleted event.
 */
public interface NISCSIHostPortDeletedEventListener extends NISCSIHostPortEventListener {
}
