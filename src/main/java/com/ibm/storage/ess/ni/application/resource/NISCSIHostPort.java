/*
 * A host port identified by a WWPN held as a long, with host type, logical block size, address
 * discovery, volume group, port profile and status. Its link to the owning host ID can be set.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIHostID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;

/**
 * A SCSI host port (a host bus adapter port known by its WWPN).
 */
public interface NISCSIHostPort extends NIHostPort {

	public long getWWPN();

	public String getHostType();

	public int getLogicalBlockSize();

	public int getAddressDiscovery();

	public NIVolumeGroupID getVolumeGroup();

	public String getPortProfile();

	public int getStatus();

	public NIHostID getHost();

	public void setHost(NIHostID hostID);
}
