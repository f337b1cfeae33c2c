/*
 * Event contract exposing the newly created SCSI host to listeners.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NISCSIHost;

/**
 * A SCSI host was created; carries the SCSI host.
 */
public interface NISCSIHostCreatedEvent extends NISCSIHostEvent {
	/**
	 * Returns the NISCSIHost resource object itself.
	 */
	public NISCSIHost getResourceID();
}
