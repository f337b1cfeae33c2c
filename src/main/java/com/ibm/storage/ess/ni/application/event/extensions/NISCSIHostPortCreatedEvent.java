/*
 * Event contract exposing the newly created SCSI host port to listeners.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;

/**
 * A SCSI host port was created; carries the SCSI host port.
 */
public interface NISCSIHostPortCreatedEvent extends NISCSIHostPortEvent {
	/**
	 * Returns the NISCSIHostPort resource object itself.
	 */
	public NISCSIHostPort getResourceID();
}
