/*
 * Adds to NIHost the ID of the volume group whose volumes the host reaches.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;

/**
 * A SCSI (open systems) host: its ports log in to the storage facility and reach the volumes of
 * its volume group.
 */
public interface NISCSIHost extends NIHost {

	public NIVolumeGroupID getVolGroup();
}
