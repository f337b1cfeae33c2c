/*
 * Event contract giving listeners a SCSI host's prior and new state so they can compare them.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NISCSIHost;

/**
 * The SCSI host changed; carries it before and after the change.
 */
public interface NISCSIHostChangedEvent extends NISCSIHostEvent {
	public NISCSIHost getOldResource();

	public NISCSIHost getNewResource();
}
