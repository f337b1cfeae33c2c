/*
 * Builds a query that calls queryRankPerformance on both storage nodes of one ESS at once. It
 * returns the rank counter results of both nodes in a single flattened list.
 */
package com.ibm.storage.ess.ni.performance.agent;

import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.services.NIPerformanceService;

/**
 * Queries the accumulated counters of the ranks of an ESS from both nodes: NIRankPerformanceResults.
 */
public class NIRankPerformanceQuery extends NIPerformanceQuery
{
	public NIRankPerformanceQuery(NIMRCommandCommunicator communicator, NIESSID essID)
	{
		super(communicator, essID, NIPerformanceService.class, "queryRankPerformance", new Class[] { NIESSID.class }, new Object[] { essID }, true);
	}
}
