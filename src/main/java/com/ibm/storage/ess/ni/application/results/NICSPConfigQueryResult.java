package com.ibm.storage.ess.ni.application.results;

/**
 * The outcome of a cloud service provider query.
 */
public interface NICSPConfigQueryResult extends NIConfigQueryResult {
}
