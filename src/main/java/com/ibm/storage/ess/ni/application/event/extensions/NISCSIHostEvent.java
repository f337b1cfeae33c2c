package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * An event about a SCSI host.
 */
public interface NISCSIHostEvent extends NIEvent {
}
