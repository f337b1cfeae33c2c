/*
 * Builds a query that calls queryExtentDescriptors for the given extent pools on both storage
 * nodes of one ESS at once, and merges all flattened reply values into one list.
 */
package com.ibm.storage.ess.ni.performance.agent;

import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;

/**
 * Queries the extent descriptors (real and virtual capacities) of extent pools of an ESS from both
 * nodes: NIExtentDescriptorsResults of both, of which the performance thread keeps the successful
 * ones.
 */
public class NIExtentDescriptorsQuery extends NIPerformanceQuery
{
	public NIExtentDescriptorsQuery(NIMRCommandCommunicator communicator, NIESSID essID, NIExtentPoolID[] extentPoolIDs)
	{
		// The pool ID array is the single reflective argument, matched by the NIExtentPoolID[]
		// parameter type. Passing true sends the call to node 0 and node 1 together, so the result
		// can hold entries from each node.
		super(communicator, essID, NILogicalConfigurationService.class, "queryExtentDescriptors",
				new Class[] { NIExtentPoolID[].class }, new Object[] { extentPoolIDs }, true);
	}
}
