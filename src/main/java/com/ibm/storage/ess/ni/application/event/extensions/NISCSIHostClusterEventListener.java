package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEventListener;

/**
 * Listens for every SCSI host cluster event.
 */
public interface NISCSIHostClusterEventListener extends NIEventListener {
}
