package com.ibm.storage.ess.ni.application.results;

/**
 * The volumes that pass a filter.
 */
public interface NIFilteredQueryResult extends NIConfigQueryResult {
}
