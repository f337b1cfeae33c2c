package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * An event about a SCSI host port.
 */
public interface NISCSIHostPortEvent extends NIEvent {
}
