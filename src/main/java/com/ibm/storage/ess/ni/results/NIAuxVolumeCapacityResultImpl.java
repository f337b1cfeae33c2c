/*
 * Adds one capacity value, fixed at construction, to the base success flag and code; the getter
 * returns it unchanged, with no unit conversion.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIAuxVolumeCapacityResult;

/**
 * The capacity an auxiliary volume of the asked size gets.
 */
public class NIAuxVolumeCapacityResultImpl extends NIResultImpl implements NIAuxVolumeCapacityResult {
	private static final long serialVersionUID = 1L;

	private long capacity;

	public NIAuxVolumeCapacityResultImpl(boolean isSuccessful, long code, long capacity) {
		super(isSuccessful, code);
		this.capacity = capacity;
	}

	public long getCapacity() {
		return capacity;
	}
}
