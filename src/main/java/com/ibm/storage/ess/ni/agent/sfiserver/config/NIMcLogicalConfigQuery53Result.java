/*
 * Declares what a query 53 result adds to a config result: the summaries of all extent pools and,
 * for a detailed query, one pool's details.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.application.results.NIConfigResult;

/**
 * The result of a query 53 (extent pool repository) of one storage image: the summary of every
 * extent pool and, for a detailed query, the details of one pool. The resource is the image's
 * NIESSID.
 */
public interface NIMcLogicalConfigQuery53Result extends NIConfigResult
{
	/**
	 * Never null when built by NIMcLogicalConfigQuery53ResultBuilder, which gives an empty array
	 * when the response carried an error code.
	 */
	NIMcQuery53ResponseSummaryInfo[] getSummaryInfoArray();

	/**
	 * The details of the queried pool, in the version the query asked for; null for a summary
	 * query.
	 */
	NIMcQuery53ResponseDetailedInfo getDetailedInfo();
}
