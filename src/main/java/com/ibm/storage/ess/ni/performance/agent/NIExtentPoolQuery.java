/*
 * Builds a query that asks one ESS for its extent pools through getExtentPools of the logical
 * configuration service. Node 1 is asked only when node 0 gives no successful result.
 */
package com.ibm.storage.ess.ni.performance.agent;

import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

/**
 * Queries the extent pools of an ESS: one NIConfigQueryResult.
 */
public class NIExtentPoolQuery extends NIPerformanceQuery
{
	public NIExtentPoolQuery(NIMRCommandCommunicator communicator, NIESSID essID)
	{
		super(communicator, essID, NILogicalConfigurationService.class, "getExtentPools", new Class[] { NIESSID.class }, new Object[] { essID }, false);
	}
}
