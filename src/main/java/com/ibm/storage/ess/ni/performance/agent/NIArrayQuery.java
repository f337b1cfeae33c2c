/*
 * Builds a query that asks one ESS for its arrays through getArrays of the logical configuration
 * service. It asks node 0 first and asks node 1 only when node 0 gives no successful result.
 */
package com.ibm.storage.ess.ni.performance.agent;

import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

/**
 * Queries the arrays of an ESS: one NIConfigQueryResult.
 */
public class NIArrayQuery extends NIPerformanceQuery
{
	public NIArrayQuery(NIMRCommandCommunicator communicator, NIESSID essID)
	{
		super(communicator, essID, NILogicalConfigurationService.class, "getArrays", new Class[] { NIESSID.class }, new Object[] { essID }, false);
	}
}
