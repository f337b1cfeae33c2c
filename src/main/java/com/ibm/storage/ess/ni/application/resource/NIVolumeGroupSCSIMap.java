/*
 * Treats the position of each volume in the inherited mapContents list as its LUN, so the list
 * constructor must get the volumes in LUN order.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.util.List;

/**
 * The LUN map of a SCSI volume group: tells at which LUN the host sees each volume.
 */
public class NIVolumeGroupSCSIMap extends NIVolumeGroupMap {

	private static final long serialVersionUID = 1L;

	public NIVolumeGroupSCSIMap() {
	}

	public NIVolumeGroupSCSIMap(List<NIVolumeID> mapContents) {
		super(mapContents);
	}

	/**
	 * The LUN of the volume, -1 when the volume is not in the map.
	 */
	public int getLunID(NIVolumeID volume) {
		// A volume listed twice reports its lowest LUN.
		return mapContents.indexOf(volume);
	}
}
