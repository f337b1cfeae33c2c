/*
 * Builds a query that calls queryIOPortPerformance on both storage nodes of one ESS at once. It
 * returns the port counter results of both nodes in a single flattened list.
 */
package com.ibm.storage.ess.ni.performance.agent;

import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.services.NIPerformanceService;

/**
 * Queries the accumulated counters of the I/O ports of an ESS from both nodes: NIPortPerformanceResults.
 */
public class NIPortPerformanceQuery extends NIPerformanceQuery
{
	public NIPortPerformanceQuery(NIMRCommandCommunicator communicator, NIESSID essID)
	{
		super(communicator, essID, NIPerformanceService.class, "queryIOPortPerformance", new Class[] { NIESSID.class }, new Object[] { essID }, true);
	}
}
