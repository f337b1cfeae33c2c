/*
 * Adds only a constructor to NIConfigInvocationHandler matching the holder's arguments; rcc
 * reaches the superclass and the physical configuration service is not stored, so all command
 * building and result combining is inherited.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

/**
 * Invocation handler of the host configuration service, whose agent runs on the storage servers:
 * every host, host port and cluster ID names its ESS, so calls go to both servers of it as the
 * configuration handler sends them. No call needs the physical configuration service the holder
 * passes.
 */
public class NIHostConfigInvocationHandler extends NIConfigInvocationHandler
{
	public NIHostConfigInvocationHandler(NIReliableCommunicationsClient rcc, NIPhysicalConfigurationService physicalConfigurationService)
	{
		super(rcc);
	}
}
