/*
 * Holds the result of reading one HMC's access settings. The success flag and code go to the base
 * result, while the HMC number and the settings object are stored as given and returned unchanged
 * by the getters.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.resource.NIHMCAccess;
import com.ibm.storage.ess.ni.application.results.NIHMCAccessQueryResult;

/**
 * NIHMCAccessQueryResult implementation: the access settings of an HMC, null when they were not
 * read.
 */
public class NIHMCAccessQueryResultImpl extends NIResultImpl implements NIHMCAccessQueryResult {
	private static final long serialVersionUID = 1L;

	private int hmc;

	private NIHMCAccess access;

	public NIHMCAccessQueryResultImpl(boolean isSuccessful, long code, int hmc, NIHMCAccess access) {
		super(isSuccessful, code);
		this.hmc = hmc;
		this.access = access;
	}

	public int getHMC() {
		return hmc;
	}

	public NIHMCAccess getHMCAccess() {
		return access;
	}

	public String toString() {
		// The settings are appended through their own toString, and string concatenation writes
		// null when they were not read.
		return super.toString() + "; hmc: " + hmc + "; " + access;
	}
}
