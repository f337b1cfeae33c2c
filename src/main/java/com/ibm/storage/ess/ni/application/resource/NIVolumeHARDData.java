/*
 * Pairs a volume ID with its HARD entries, exposed as an NIResource whose getID is the volume ID.
 */
package com.ibm.storage.ess.ni.application.resource;

import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.util.Vector;

/**
 * The hardware assisted resilient data (HARD) settings to apply to a volume: one entry per extent
 * of the volume (the first 32 extents are used).
 */
public class NIVolumeHARDData implements NIResource {

	private static final long serialVersionUID = 1L;

	private NIVolumeID id;
	private Vector hardList;

	public NIVolumeHARDData(NIVolumeID id, Vector hardList) {
		this.id = id;
		// Null becomes an empty Vector, so getHARDList never returns null; a given list is kept
		// uncopied.
		this.hardList = hardList == null ? new Vector() : hardList;
	}

	public NIResourceID getID() {
		return id;
	}

	public Vector getHARDList() {
		return hardList;
	}
}
