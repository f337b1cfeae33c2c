/*
 * Holds a group's volumes in a Vector. The list constructor copies the given volumes in, and reads
 * return either a fresh copy or a membership test, so callers of these methods get no reference to
 * the internal Vector.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * The volumes of a volume group (its volume mask): the group gives the host access to each of
 * them. Groups whose volumes sit at fixed LUN positions use the NIVolumeGroupMap subclasses.
 */
public class NIVolumeGroupVolumeList implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Vector<NIVolumeID> volumes = new Vector<NIVolumeID>();

	public NIVolumeGroupVolumeList() {
	}

	public NIVolumeGroupVolumeList(List<NIVolumeID> volumes) {
		// addAll copies the entries, so later changes to the caller's list do not reach the group;
		// a null list throws NullPointerException.
		this.volumes.addAll(volumes);
	}

	/**
	 * A new Vector with the volumes of the group, which the caller may change.
	 */
	public Vector<NIVolumeID> getVolumesInVolumeGroup() {
		return new Vector<NIVolumeID>(volumes);
	}

	public boolean contains(NIVolumeID volume) {
		return volumes.contains(volume);
	}
}
