/*
 * Holds a performance group's ID and policy number, both set once in the constructor and returned
 * unchanged by the getters.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIPerformanceGroup;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

/**
 * A performance group as SledRunner reports it.
 */
public class NIPerformanceGroupImpl extends NIResourceImpl implements NIPerformanceGroup {
	private static final long serialVersionUID = 1L;

	private final NIPerformanceGroupID id;
	private final int policy;

	public NIPerformanceGroupImpl(NIPerformanceGroupID id, int policy) {
		this.id = id;
		this.policy = policy;
	}

	/**
	 * Returns the NIPerformanceGroupID under its NIResourceID type, so callers that need the
	 * specific type must cast.
	 */
	public NIResourceID getID() {
		return id;
	}

	public int getPerformancePolicy() {
		return policy;
	}
}
