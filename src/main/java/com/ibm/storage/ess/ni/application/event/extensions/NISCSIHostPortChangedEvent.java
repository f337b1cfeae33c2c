/*
 * Event contract giving listeners a SCSI host port's prior and new state so they can compare them.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;

/**
 * The SCSI host port changed; carries it before and after the change.
 */
public interface NISCSIHostPortChangedEvent extends NISCSIHostPortEvent {
	/**
	 * Compare with getNewResource to see what changed.
	 */
	public NISCSIHostPort getOldResource();

	public NISCSIHostPort getNewResource();
}
