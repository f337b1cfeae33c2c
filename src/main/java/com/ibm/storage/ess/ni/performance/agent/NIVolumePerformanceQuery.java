/*
 * Builds a query that calls queryLogicalVolumePerformanceForSamples on both storage nodes of one
 * ESS at once. It returns the volume counter results of both nodes in a single flattened list.
 */
package com.ibm.storage.ess.ni.performance.agent;

import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.services.NIPerformanceService;

/**
 * Queries the accumulated counters of the volumes of an ESS from both nodes: NIVolumePerformanceForSampleResults.
 */
public class NIVolumePerformanceQuery extends NIPerformanceQuery
{
	public NIVolumePerformanceQuery(NIMRCommandCommunicator communicator, NIESSID essID)
	{
		super(communicator, essID, NIPerformanceService.class, "queryLogicalVolumePerformanceForSamples", new Class[] { NIESSID.class }, new Object[] { essID }, true);
	}
}
