/*
 * Wraps a list of volume IDs in a config query result and keeps this subtype when the answers of
 * several nodes are merged.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIFilteredQueryResult;

import java.util.List;

/**
 * The volume IDs that passed the filter.
 */
public class NIFilteredQueryResultImpl extends NIConfigQueryResultImpl implements NIFilteredQueryResult {
	private static final long serialVersionUID = 1L;

	public NIFilteredQueryResultImpl(List volumeIDs, boolean isSuccessful, long code) {
		super(volumeIDs, isSuccessful, code);
	}

	/** The volume IDs of all nodes' answers, as a filtered result. */
	public Object combine(Object[] results) {
		// Rebuilds the base merge's output as this subtype from its list, success flag and code,
		// so callers get a filtered result back whatever type the base returns.
		NIConfigQueryResultImpl all = (NIConfigQueryResultImpl) super.combine(results);
		return new NIFilteredQueryResultImpl(all.getResourceList(), all.isSuccessful(), all.getCode());
	}
}
