/*
 * Event contract giving listeners a SCSI host cluster's prior and new state so they can compare
 * them.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostCluster;

/**
 * The SCSI host cluster changed; carries it before and after the change.
 */
public interface NISCSIHostClusterChangedEvent extends NISCSIHostClusterEvent {
	/**
	 * Compare with getNewResource to see what changed.
	 */
	public NISCSIHostCluster getOldResource();

	public NISCSIHostCluster getNewResource();
}
