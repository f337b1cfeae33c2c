package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the SCSI host port changed event.
 */
public interface NISCSIHostPortChangedEventListener extends NISCSIHostPortEventListener {
}
