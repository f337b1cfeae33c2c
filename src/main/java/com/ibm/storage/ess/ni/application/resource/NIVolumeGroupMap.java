/*
 * When built from a list, keeps two views in step: mapContents, with a null for each free LUN, and
 * the inherited volumes list, with only the non-null entries. getMapContents hands out a copy, so
 * the map cannot be changed through it.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.util.List;
import java.util.Vector;

/**
 * The volumes of a volume group by LUN position: entry n is the volume at LUN n, or null when
 * that LUN is free (groups of the 256-entry map types).
 */
public class NIVolumeGroupMap extends NIVolumeGroupVolumeList {

	private static final long serialVersionUID = 1L;

	protected Vector<NIVolumeID> mapContents = new Vector<NIVolumeID>();

	public NIVolumeGroupMap() {
	}

	/**
	 * @param mapContents the volume at each LUN position, null for a free LUN
	 */
	public NIVolumeGroupMap(List<NIVolumeID> mapContents) {
		this.mapContents.addAll(mapContents);
		// Example: [A, null, B] stores three positions but adds only A and B to volumes. A null
		// list throws NullPointerException at addAll.
		for (NIVolumeID volume : mapContents) {
			if (volume != null) {
				volumes.add(volume);
			}
		}
	}

	/**
	 * The volume at each LUN position (null for a free LUN).
	 */
	public List<NIVolumeID> getMapContents() {
		return new Vector<NIVolumeID>(mapContents);
	}
}
