/*
 * Event contract exposing the removed SCSI host port to listeners.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;

/**
 * A SCSI host port was deleted; carries the SCSI host port.
 */
public interface NISCSIHostPortDeletedEvent extends NISCSIHostPortEvent {
	/**
	 * Returns the NISCSIHostPort resource object itself.
	 */
	public NISCSIHostPort getResourceID();
}
