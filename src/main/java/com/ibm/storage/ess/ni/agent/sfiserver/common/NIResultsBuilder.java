package com.ibm.storage.ess.ni.agent.sfiserver.common;

/**
 * Turns the replies of the storage driver to one request into the results of that request. The
 * outstanding request table feeds it each reply message and hands its results to the request's
 * escrow once it reports them complete.
 */
public interface NIResultsBuilder
{
	/**
	 * Reads one reply message, which may hold the responses to several channel programs.
	 */
	void buildResults(NIResponseData response);

	/**
	 * The results built so far (an array of results, or one result), or null when none was built.
	 */
	Object getResults();

	/**
	 * True once every reply the request expects has been read.
	 */
	boolean resultsComplete();
}
