/*
 * Adds only a constructor to NIHMCServiceInvocationHandler whose parameters match what the holder
 * supplies; rcc alone reaches the superclass, and the domain service and copy services handler are
 * not stored.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.services.NIDomainService;

/**
 * Invocation handler of the diagnostic control service, whose agent runs on the HMC: calls go to
 * the HMC as the other HMC services' do. The service declares no method, so none needs the
 * domain service or the copy services handler the holder passes.
 */
public class NIDiagnosticServiceInvocationHandler extends NIHMCServiceInvocationHandler
{
	public NIDiagnosticServiceInvocationHandler(NIReliableCommunicationsClient rcc, NIDomainService domainService,
			NICSInvocationHandler csHandler)
	{
		super(rcc);
	}
}
