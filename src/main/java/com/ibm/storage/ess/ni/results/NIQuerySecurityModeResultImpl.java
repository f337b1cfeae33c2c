/*
 * Carries two int values, hmc and securityMode, with the query status. Both are stored as given
 * and appear in toString after the superclass text.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQuerySecurityModeResult;

/**
 * NIQuerySecurityModeResult implementation.
 */
public class NIQuerySecurityModeResultImpl extends NIResultImpl implements NIQuerySecurityModeResult {
	private static final long serialVersionUID = 1L;

	private int hmc;

	private int securityMode;

	public NIQuerySecurityModeResultImpl(boolean isSuccessful, long code, int hmc, int securityMode) {
		super(isSuccessful, code);
		this.hmc = hmc;
		this.securityMode = securityMode;
	}

	public int getHMC() {
		return hmc;
	}

	public int getSecurityMode() {
		return securityMode;
	}

	public String toString() {
		return super.toString() + "; hmc: " + hmc + "; security mode: " + securityMode;
	}
}
