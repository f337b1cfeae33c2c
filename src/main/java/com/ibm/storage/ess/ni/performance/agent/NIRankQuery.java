/*
 * Builds a query that asks one ESS for its ranks through getRanks of the logical configuration
 * service. Node 1 is asked only when node 0 gives no successful result.
 */
package com.ibm.storage.ess.ni.performance.agent;

import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

/**
 * Queries the ranks of an ESS: one NIConfigQueryResult.
 */
public class NIRankQuery extends NIPerformanceQuery
{
	public NIRankQuery(NIMRCommandCommunicator communicator, NIESSID essID)
	{
		super(communicator, essID, NILogicalConfigurationService.class, "getRanks", new Class[] { NIESSID.class }, new Object[] { essID }, false);
	}
}
