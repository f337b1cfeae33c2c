/*
 * Event contract exposing the newly created SCSI host cluster to listeners.
 */
package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostCluster;

/**
 * A SCSI host cluster was created; carries the SCSI host cluster.
 */
public interface NISCSIHostClusterCreatedEvent extends NISCSIHostClusterEvent {
	/**
	 * Returns the NISCSIHostCluster resource object, not an identifier type.
	 */
	public NISCSIHostCluster getResourceID();
}
