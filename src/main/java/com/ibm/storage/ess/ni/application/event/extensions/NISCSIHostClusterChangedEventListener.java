package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * Listens for the SCSI host cluster changed event.
 */
public interface NISCSIHostClusterChangedEventListener extends NISCSIHostClusterEventListener {
}
