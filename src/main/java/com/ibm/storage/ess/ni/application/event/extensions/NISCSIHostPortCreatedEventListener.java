package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the SCSI host port created event.
 */
public interface NISCSIHostPortCreatedEventListener extends NISCSIHostPortEventListener {
}
