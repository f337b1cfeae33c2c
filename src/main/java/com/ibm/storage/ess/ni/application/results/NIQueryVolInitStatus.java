/*
 * Adds an in-progress flag and a completion percentage to the NIResult outcome of the query.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * The initialization status of a volume: whether it is still being initialized, and how much of
 * it is done.
 */
public interface NIQueryVolInitStatus extends NIResult {
	public boolean isInitializing();

	public int getPercentComplete();
}
