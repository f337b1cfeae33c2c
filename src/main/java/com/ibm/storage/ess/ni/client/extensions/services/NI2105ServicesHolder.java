/*
 * Fills the service set with concrete implementation objects rather than proxies. All but two of
 * them are built on the same communication client. Slots for services this server type does not
 * offer are passed as null, in the same positional order the other holders use.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.client.services.NIAsyncPPRCServiceImpl;
import com.ibm.storage.ess.ni.client.services.NICodeLoadServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIConfigurationRecoveryServiceImpl;
import com.ibm.storage.ess.ni.client.services.NICopyCommonServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIDeadlockRecoveryKeyServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIDiagnosticControlServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIDomainServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIESSNIServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIEventServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIFRURepairServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIFlashCopyServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIHostConfigurationServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIInitialConfigurationServiceImpl;
import com.ibm.storage.ess.ni.client.services.NILogicalConfigurationServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIPPRCServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIPerformanceServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIPersistentDataServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIPhysicalConfigurationServiceImpl;
import com.ibm.storage.ess.ni.client.services.NIProblemLogServiceImpl;
import com.ibm.storage.ess.ni.client.services.NISecurityServiceImpl;
import com.ibm.storage.ess.ni.client.services.NISessionServiceImpl;
import com.ibm.storage.ess.ni.client.services.NITraceServiceImpl;
import com.ibm.storage.ess.ni.communication.client.NICommunicationClient;

public class NI2105ServicesHolder
    extends NIServicesHolder
{
	/**
	 * The event service comes from the caller rather than being built from the client. It is
	 * placed in the seventh slot unchanged.
	 */
	public NI2105ServicesHolder(NICommunicationClient client, NIEventServiceImpl eventHandler)
	{
		// Each implementation gets the same client instance. The ESSNI implementation is the one
		// object created without it. The labelled nulls are the FastCCW, file management, beacon,
		// M-Array config, system event, syslog configuration and HMC firewall slots.
		setServices(new NIAsyncPPRCServiceImpl(client),
			new NICodeLoadServiceImpl(client),
			new NIConfigurationRecoveryServiceImpl(client),
			new NICopyCommonServiceImpl(client),
			new NIDomainServiceImpl(client),
			new NIESSNIServiceImpl(), 
			eventHandler,
			new NIFRURepairServiceImpl(client),
			new NIFlashCopyServiceImpl(client),
			new NIHostConfigurationServiceImpl(client),
			new NIInitialConfigurationServiceImpl(client),
			new NIPersistentDataServiceImpl(client),
			new NILogicalConfigurationServiceImpl(client),
			new NIPPRCServiceImpl(client),
			new NIPerformanceServiceImpl(client),
			new NIPhysicalConfigurationServiceImpl(client),			
			new NIProblemLogServiceImpl(client),
			new NISecurityServiceImpl(client),
			new NISessionServiceImpl(client),
			new NITraceServiceImpl(client),
			new NIDiagnosticControlServiceImpl(client),
			null, //FastCCWService
			new NIDeadlockRecoveryKeyServiceImpl(client),
			null, //FileManagementService
			null, //BeaconService
			null, //M-ArrayConfigService
			null, // "SystemEventService",
			null, //"SyslogConfigurationService",
			null); // "ConfigHMCFirewallService"
	}
}
