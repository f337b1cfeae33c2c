package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the SCSI host cluster created event.
 */
public interface NISCSIHostClusterCreatedEventListener extends NISCSIHostClusterEventListener {
}
