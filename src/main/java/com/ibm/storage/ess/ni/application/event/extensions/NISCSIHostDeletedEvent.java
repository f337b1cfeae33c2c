/*
 * Event contract exposing the removed SCSI host to listeners.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NISCSIHost;

/**
 * A SCSI host was deleted; carries the SCSI host.
 */
public interface NISCSIHostDeletedEvent extends NISCSIHostEvent {
	/**
	 * Returns the NISCSIHost resource object itself.
	 */
	public NISCSIHost getResourceID();
}
