/*
 * Copies the volume array in and out, so neither the caller's array nor a returned one can change
 * the map.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The volumes of a volume group as older clients send them (without a volume group list).
 */
public class NIVolumeMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private NIVolumeID[] volumes;

	public NIVolumeMap(NIVolumeID[] volumes) {
		// Null becomes an empty array, so contains then returns false and toArray returns an empty
		// array.
		this.volumes = volumes == null ? new NIVolumeID[0] : volumes.clone();
	}

	public boolean contains(NIVolumeID volume) {
		return Arrays.asList(volumes).contains(volume);
	}

	public NIVolumeID[] toArray() {
		return volumes.clone();
	}
}
