/*
 * Holds the result of a software install call: success and timestamp go to NIResultImpl, with an
 * optional HMC number added on top.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NISoftwareInstallResult;

public class NISoftwareInstallResultImpl extends NIResultImpl implements
		NISoftwareInstallResult {
	
	private static final long serialVersionUID = 1L;
	
	private int hmc = -1;

	public NISoftwareInstallResultImpl(boolean isSuccessful, long timestamp) {		super(isSuccessful, timestamp);	}

	public NISoftwareInstallResultImpl(boolean isSuccessful, long timestamp,
			int hmc) {
		this(isSuccessful, timestamp);
		// Runs after this(...) has finished, so it replaces the -1 default.
		this.hmc = hmc;
	}

	/** 
	 * @return int - the HMC number, -1 if none was given
	 */
	public int getHMC() {
		return this.hmc;
	}
}
