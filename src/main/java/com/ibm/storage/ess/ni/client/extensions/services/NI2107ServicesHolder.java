/*
 * Builds the fullest service set: every positional slot of setServices is filled, and a cloud
 * provider service is also registered. Most services are dynamic proxies over one reliable
 * communications client. Each proxy routes its interface to a handler chosen per service. Two
 * proxies, domain and physical configuration, are created early because other handlers need them
 * at construction. The same instances are then also placed in the service set.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NIBeaconService;
import com.ibm.storage.ess.ni.services.NICloudProviderService;
import com.ibm.storage.ess.ni.services.NICodeLoadService;
import com.ibm.storage.ess.ni.services.NIConfigHMCFirewallService;
import com.ibm.storage.ess.ni.services.NIConfigurationRecoveryService;
import com.ibm.storage.ess.ni.services.NICopyCommonService;
import com.ibm.storage.ess.ni.services.NIDeadlockRecoveryKeyService;
import com.ibm.storage.ess.ni.services.NIDiagnosticControlService;
import com.ibm.storage.ess.ni.services.NIDomainService;
import com.ibm.storage.ess.ni.services.NIESSNIService;
import com.ibm.storage.ess.ni.services.NIFRURepairService;
import com.ibm.storage.ess.ni.services.NIFileManagementService;
import com.ibm.storage.ess.ni.services.NIFlashCopyService;
import com.ibm.storage.ess.ni.services.NIHostConfigurationService;
import com.ibm.storage.ess.ni.services.NIInitialConfigurationService;
import com.ibm.storage.ess.ni.services.NILogicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIMArrayConfigService;
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPerformanceService;
import com.ibm.storage.ess.ni.services.NIPersistentDataService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIProblemLogService;
import com.ibm.storage.ess.ni.services.NISecurityService;
import com.ibm.storage.ess.ni.services.NISessionService;
import com.ibm.storage.ess.ni.services.NISyslogConfigurationService;
import com.ibm.storage.ess.ni.services.NISystemEventService;
import com.ibm.storage.ess.ni.services.NITraceService;

import java.lang.reflect.Proxy;

public class NI2107ServicesHolder
    extends NIServicesHolder
{
	/**
	 * Handlers are created once per holder. Services given the same handler variable share that
	 * one instance.
	 */
	public NI2107ServicesHolder(NIReliableCommunicationsClient client)
	{
		ClassLoader classLoader = getClass().getClassLoader();
		NIConfigInvocationHandler configHandler = new NIConfigInvocationHandler(client);
		NICSInvocationHandler csHandler = new NICSInvocationHandler(client);
		// Backs only the performance service.
		NIPerfServiceInvocationHandler perfHandler =  new NIPerfServiceInvocationHandler(client);
		NIHMCServiceInvocationHandler hmcServiceHandler = new NIHMCServiceInvocationHandler(client);
		// Backs only the HMC firewall service in the last slot.
		NIConfigHMCFirewallInvocationHandler firewallHandler = new NIConfigHMCFirewallInvocationHandler(client);
		NISecurityServiceInvocationHandler securityServiceHandler = new NISecurityServiceInvocationHandler(client);
	    NIPhysicalConfigServiceInvocationHandler physicalConfigHandler = new NIPhysicalConfigServiceInvocationHandler(client);
	    // Must exist before the diagnostic handler below, which receives it. The same proxy object
	    // fills the domain slot, so both paths go through one hmcServiceHandler.
	    NIDomainService domainService = (NIDomainService) Proxy.newProxyInstance(classLoader, new Class[]{NIDomainService.class}, hmcServiceHandler);
	    // Combines the domain service proxy with the shared csHandler; it backs only the
	    // diagnostic control service.
	    NIDiagnosticServiceInvocationHandler diagnosticHandler = new NIDiagnosticServiceInvocationHandler(client, domainService, csHandler);
		NIFileManagementServiceInvocationHandler fileManagementHandler = new NIFileManagementServiceInvocationHandler(client);
		// Created ahead of hostConfigHandler, which takes it as a constructor argument. The same
		// object also fills the physical configuration slot.
		NIPhysicalConfigurationService physicalConfigurationService = (NIPhysicalConfigurationService) Proxy.newProxyInstance(classLoader, new Class[]{NIPhysicalConfigurationService.class},physicalConfigHandler);
		NIHostConfigInvocationHandler hostConfigHandler = new NIHostConfigInvocationHandler(client, physicalConfigurationService);
		NICloudProviderServiceInvocationHandler cloudProviderHandler = new NICloudProviderServiceInvocationHandler(client);
		// Registered through its own setter, outside the positional setServices list, before the
		// main services are set.
		setCloudProviderServices((NICloudProviderService) Proxy.newProxyInstance(classLoader, new Class[]{NICloudProviderService.class},	cloudProviderHandler));
		// The logical configuration service is two proxies deep. The outer proxy uses an
		// NIProxyService that pairs configHandler with NILogicalConfigurationServiceMethods, and
		// that object wraps an inner proxy of the same interface, also on configHandler. FastCCW
		// is a concrete NIFastCCWServiceImpl rather than a proxy. FRU repair uses configHandler
		// here, and trace uses hmcServiceHandler. The event service comes directly from the
		// client.
		setServices((NIAsyncPPRCService) Proxy.newProxyInstance(classLoader, new Class[]{NIAsyncPPRCService.class},csHandler),
			(NICodeLoadService) Proxy.newProxyInstance(classLoader, new Class[]{NICodeLoadService.class}, configHandler),
			(NIConfigurationRecoveryService) Proxy.newProxyInstance(classLoader, new Class[]{NIConfigurationRecoveryService.class}, configHandler), 
			(NICopyCommonService) Proxy.newProxyInstance(classLoader, new Class[]{NICopyCommonService.class}, configHandler),
			domainService,
			(NIESSNIService) Proxy.newProxyInstance(classLoader, new Class[]{NIESSNIService.class}, new NIProxyService(hmcServiceHandler, new NIESSNIServiceMethods(client))),
			client.getEventService(), 
			(NIFRURepairService) Proxy.newProxyInstance(classLoader, new Class[]{NIFRURepairService.class}, configHandler),
			(NIFlashCopyService) Proxy.newProxyInstance(classLoader, new Class[]{NIFlashCopyService.class}, csHandler),
			(NIHostConfigurationService) Proxy.newProxyInstance(classLoader, new Class[]{NIHostConfigurationService.class}, hostConfigHandler),
			(NIInitialConfigurationService) Proxy.newProxyInstance(classLoader, new Class[]{NIInitialConfigurationService.class}, hmcServiceHandler),
			(NIPersistentDataService) Proxy.newProxyInstance(classLoader, new Class[]{NIPersistentDataService.class}, hmcServiceHandler),
			(NILogicalConfigurationService) Proxy.newProxyInstance(classLoader, new Class[]{NILogicalConfigurationService.class}, 
					new NIProxyService(configHandler, new NILogicalConfigurationServiceMethods((NILogicalConfigurationService) Proxy.newProxyInstance(
							classLoader, new Class[]{NILogicalConfigurationService.class}, configHandler)))),
			
			(NIPPRCService) Proxy.newProxyInstance(classLoader, new Class[]{NIPPRCService.class}, csHandler),
			(NIPerformanceService) Proxy.newProxyInstance(classLoader, new Class[]{NIPerformanceService.class}, perfHandler),
			physicalConfigurationService,			
			(NIProblemLogService) Proxy.newProxyInstance(classLoader, new Class[]{NIProblemLogService.class}, hmcServiceHandler),
			(NISecurityService) Proxy.newProxyInstance(classLoader, new Class[]{NISecurityService.class}, securityServiceHandler),
			(NISessionService) Proxy.newProxyInstance(classLoader, new Class[]{NISessionService.class}, csHandler),
			(NITraceService) Proxy.newProxyInstance(classLoader, new Class[]{NITraceService.class}, hmcServiceHandler),
			(NIDiagnosticControlService) Proxy.newProxyInstance(classLoader, new Class[]{NIDiagnosticControlService.class}, diagnosticHandler),
			new NIFastCCWServiceImpl(client),
			(NIDeadlockRecoveryKeyService) Proxy.newProxyInstance(classLoader, new Class[]{NIDeadlockRecoveryKeyService.class}, configHandler),
			(NIFileManagementService) Proxy.newProxyInstance(classLoader, new Class[]{NIFileManagementService.class}, fileManagementHandler),
			(NIBeaconService) Proxy.newProxyInstance(classLoader, new Class[]{NIBeaconService.class}, csHandler),
			(NIMArrayConfigService) Proxy.newProxyInstance(classLoader, new Class[]{NIMArrayConfigService.class}, configHandler),
			(NISystemEventService) Proxy.newProxyInstance(classLoader, new Class[]{NISystemEventService.class}, hmcServiceHandler),
			(NISyslogConfigurationService) Proxy.newProxyInstance(classLoader, new Class[]{NISyslogConfigurationService.class}, hmcServiceHandler),
			(NIConfigHMCFirewallService) Proxy.newProxyInstance(classLoader, new Class[]{NIConfigHMCFirewallService.class}, firewallHandler));
	}
}
