package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the SCSI host cluster deleted event.
 */
public interface NISCSIHostClusterDeletedEventListener extends NISCSIHostClusterEventListener {
}
