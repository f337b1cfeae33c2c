/*
 * Adds to the host base an iSCSI host ID, volume group and cluster phantom ID, plus a port mask
 * and volume map that can be changed later. The two constructors differ only in what they pass to
 * NIHostImpl: a known host type alone, or the type with its description, payload, type and flags.
 * The port mask and volume map setters record their names, so a modify sends only what changed.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIHostVolumeMap;
import com.ibm.storage.ess.ni.application.resource.NISCSIHost;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostClusterPhantomID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;

/**
 * NISCSIHostImpl is the implementation of NISCSIHost.
 */
public class NISCSIHostImpl extends NIHostImpl implements NISCSIHost {

	private static final long serialVersionUID = 1L;

	private NISCSIHostID id;
	private NIVolumeGroupID volGroup;
	private NISCSIHostClusterPhantomID clusterPhantomID;
	/**
	 * Initialized non-null, so getPortMaskStr returns null only if null is set.
	 */
	private String portMaskStr = "";
	/**
	 * Null until setVolumeMap is called; no constructor sets it.
	 */
	private NIHostVolumeMap volumeMap;

	/**
	 * A host of a host type the table knows.
	 */
	public NISCSIHostImpl(NISCSIHostID id, String name, NIVolumeGroupID volGroup, String hostType, int switchID,
			NISCSIHostClusterPhantomID clusterPhantomID) {
		// Only the name and host type go to NIHostImpl; the ID, volume group and phantom ID are
		// kept here.
		super(name, hostType);
		this.id = id;
		this.volGroup = volGroup;
		this.clusterPhantomID = clusterPhantomID;
	}

	/**
	 * A host of a host type the table does not know: the type is described by the description,
	 * the port profile (WWPN), the login type and the login state.
	 */
	public NISCSIHostImpl(NISCSIHostID id, String name, NIVolumeGroupID volGroup, String hostType, String desc,
			String payload, int type, int flags, int switchID, NISCSIHostClusterPhantomID clusterPhantomID) {
		super(name, hostType, desc, payload, type, flags);
		this.id = id;
		this.volGroup = volGroup;
		this.clusterPhantomID = clusterPhantomID;
	}

	public NIResourceID getID() {
		return id;
	}

	public NIVolumeGroupID getVolGroup() {
		return volGroup;
	}

	/**
	 * The number under which the storage facility knows the host's cluster, or null.
	 */
	public NISCSIHostClusterPhantomID getClusterPhantomID() {
		return clusterPhantomID;
	}

	/**
	 * The I/O port mask of the host as hex text (one bit per I/O port).
	 */
	public String getPortMaskStr() {
		return portMaskStr;
	}

	public void setPortMaskStr(String portMaskStr) {
		addChangedMethod("setPortMaskStr");
		this.portMaskStr = portMaskStr;
	}

	public NIHostVolumeMap getVolumeMap() {
		return volumeMap;
	}

	public void setVolumeMap(NIHostVolumeMap volumeMap) {
		addChangedMethod("setVolumeMap");
		this.volumeMap = volumeMap;
	}
}
