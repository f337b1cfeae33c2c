/*
 * Serializable value holding the number of spare disks an array site contributes. The count is set
 * only by the constructor and is read through getNumSpares, since no setter exists.
 */
package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;

/**
 * How the disks of an array site are used in an array: the disks, the spares among them, and
 * whether the RAID keeps one parity (RAID 5 or 6) and a second one (RAID 6).
 */
public class NIArraySiteConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private int numSpares;

	public NIArraySiteConfiguration(int numDDMs, int numSpares, int raidDDP, int raidDDP5) {
		this.numSpares = numSpares;
	}

	public int getNumSpares() {
		return numSpares;
	}
}
