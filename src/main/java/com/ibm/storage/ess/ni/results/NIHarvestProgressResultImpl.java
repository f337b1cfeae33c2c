/*
 * Reports how far a harvest has come as a whole percentage, alongside the base success flag and
 * code.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIHarvestProgressResult;

/**
 * NIHarvestProgressResult implementation.
 */
public class NIHarvestProgressResultImpl extends NIResultImpl implements NIHarvestProgressResult {
	private static final long serialVersionUID = 1L;

	private int percentComplete;

	public NIHarvestProgressResultImpl(boolean isSuccessful, long code, int percentComplete) {
		super(isSuccessful, code);
		this.percentComplete = percentComplete;
	}

	public int getPercentComplete() {
		return percentComplete;
	}

	public String toString() {
		// A value of 40 prints as complete: 40% after the base text. The number is shown as
		// stored, with no range check.
		return super.toString() + "; complete: " + percentComplete + "%";
	}
}
