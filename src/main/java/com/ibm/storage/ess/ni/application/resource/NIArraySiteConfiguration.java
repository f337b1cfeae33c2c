package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;

/**
 * How the disks of an array site are used in an array: the disks, the spares among them, and
 * whether the RAID keeps one parity (RAID 5 or 6) and a second one (RAID 6).
 */
public class NIArraySiteConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private int numDDMs;
	private int numSpares;
	private int raidDDP;
	private int raidDDP5;

	public NIArraySiteConfiguration(int numDDMs, int numSpares, int raidDDP, int raidDDP5) {
		this.numDDMs = numDDMs;
		this.numSpares = numSpares;
		this.raidDDP = raidDDP;
		this.raidDDP5 = raidDDP5;
	}

	public int getNumDDMs() {
		return numDDMs;
	}

	public int getRaidDDP() {
		return raidDDP;
	}

	public int getRaidDDP5() {
		return raidDDP5;
	}

	public int getNumSpares() {
		return numSpares;
	}
}
