/*
 * Holds a host cluster's ID, phantom ID, volume group, address discovery and logical block size as
 * given, plus a state that is set separately. The name is taken from the ID.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NISCSIHostCluster;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterPhantomID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;

/**
 * NISCSIHostClusterImpl is the implementation of NISCSIHostCluster. Its address discovery and
 * logical block size are those of the hosts it holds (unknown while it holds none).
 */
public class NISCSIHostClusterImpl extends NIResourceImpl implements NISCSIHostCluster {

	private static final long serialVersionUID = 1L;

	/**
	 * Values of -1 for getAddressDiscovery and getLogicalSize. The constructor does not substitute
	 * them itself, so -1 appears only when it is passed in.
	 */
	public static final int ADDRESS_DISCOVERY_UNKNOWN = -1;
	public static final int BLOCK_SIZE_UNKNOWN = -1;

	private NISCSIHostClusterID id;
	private NISCSIHostClusterPhantomID clusterPhantomID;
	private NIVolumeGroupID volumeGroupID;
	private int addressDiscovery;
	private int logicalSize;
	/**
	 * Not set by the constructor, so it reads 0 until setState is called.
	 */
	private int state;

	public NISCSIHostClusterImpl(NISCSIHostClusterID id, NISCSIHostClusterPhantomID clusterPhantomID,
			NIVolumeGroupID volumeGroupID, int addressDiscovery, int logicalSize) {
		this.id = id;
		this.clusterPhantomID = clusterPhantomID;
		this.volumeGroupID = volumeGroupID;
		this.addressDiscovery = addressDiscovery;
		this.logicalSize = logicalSize;
	}

	public NIResourceID getID() {
		return id;
	}

	public String getName() {
		// A cluster built with a null ID has a null name instead of throwing.
		return id == null ? null : id.getName();
	}

	public NISCSIHostClusterPhantomID getClusterPhantomID() {
		return clusterPhantomID;
	}

	public NIVolumeGroupID getVolumeGroupID() {
		return volumeGroupID;
	}

	public int getAddressDiscovery() {
		return addressDiscovery;
	}

	public int getLogicalSize() {
		return logicalSize;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		// Not recorded through addChangedMethod, so a state change does not appear in
		// getSetMethods.
		this.state = state;
	}
}
