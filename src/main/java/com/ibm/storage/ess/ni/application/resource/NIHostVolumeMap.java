/*
 * Merges a volume group's list with extra unassigned volumes into one ordered volume list and
 * derives each volume's LUN from it. getVolumes builds a fresh list on every call. getLun takes
 * the LUN recorded by an NIVolumeGroupSCSIMap when there is one, and otherwise uses the volume's
 * position in that merged list. toStringForAudit combines the two. The group list may be null, in
 * which case only the unassigned volumes count.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The volumes a host (or host cluster) can reach and the LUN of each: those of its volume group.
 * The volumes of a host's group that are not in its cluster's group are its unassigned volumes.
 */
public class NIHostVolumeMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private NIVolumeGroupVolumeList volumeGroupList;
	private List<NIVolumeID> unassignedVolumes;

	public NIHostVolumeMap(NIVolumeGroupVolumeList volumeGroupList) {
		this(volumeGroupList, new ArrayList<NIVolumeID>());
	}

	public NIHostVolumeMap(NIVolumeGroupVolumeList volumeGroupList, List<NIVolumeID> unassignedVolumes) {
		this.volumeGroupList = volumeGroupList;
		// Copies the list, so later changes by the caller do not affect the map; a null list
		// throws NullPointerException here.
		this.unassignedVolumes = new ArrayList<NIVolumeID>(unassignedVolumes);
	}

	/**
	 * All volumes of the map: the group's, then the unassigned ones the group does not hold.
	 */
	public List<NIVolumeID> getVolumes() {
		List<NIVolumeID> all = new ArrayList<NIVolumeID>();
		if (volumeGroupList != null) {
			all.addAll(volumeGroupList.getVolumesInVolumeGroup());
		}
		for (NIVolumeID volume : unassignedVolumes) {
			// Skips unassigned volumes that the group already holds, so each volume appears only
			// once.
			if (!all.contains(volume)) {
				all.add(volume);
			}
		}
		return all;
	}

	/**
	 * The LUN of the volume: its map position in a LUN-mapped group, else its position in the
	 * map; -1 when it is not in the map.
	 */
	public int getLun(NIVolumeID volume) {
		if (volumeGroupList instanceof NIVolumeGroupSCSIMap && volumeGroupList.contains(volume)) {
			return ((NIVolumeGroupSCSIMap) volumeGroupList).getLunID(volume);
		}
		// Example: a plain group list [A, B] with unassigned [C] gives C the LUN 2; a volume not
		// in the list gets -1.
		return getVolumes().indexOf(volume);
	}

	/**
	 * The volumes with their LUNs, for the audit log: "volume:lun volume:lun ...".
	 */
	public String toStringForAudit() {
		StringBuffer sb = new StringBuffer();
		for (NIVolumeID volume : getVolumes()) {
			// LUNs are written in hex, so LUN 16 appears as "10".
			sb.append(sb.length() == 0 ? "" : " ").append(volume).append(':').append(Integer.toHexString(getLun(volume)));
		}
		return sb.toString();
	}
}
