/*
 * Builds the service set for one kind of storage server by wrapping each service interface in a
 * dynamic proxy whose invocation handler sends calls through a reliable communications client. A
 * static block first resolves selected service methods by exact signature and records them in two
 * tables shared by every instance. The constructor hands those tables to a directed handler, which
 * backs the FRU repair, physical configuration and trace services. It then passes every proxy to
 * the inherited setServices in a fixed positional order and leaves the unsupported slots null.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIFRUID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.option.NIKonaOption;
import com.ibm.storage.ess.ni.services.NIAsyncPPRCService;
import com.ibm.storage.ess.ni.services.NICodeLoadService;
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
import com.ibm.storage.ess.ni.services.NIPPRCService;
import com.ibm.storage.ess.ni.services.NIPerformanceService;
import com.ibm.storage.ess.ni.services.NIPersistentDataService;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;
import com.ibm.storage.ess.ni.services.NIProblemLogService;
import com.ibm.storage.ess.ni.services.NISecurityService;
import com.ibm.storage.ess.ni.services.NISessionService;
import com.ibm.storage.ess.ni.services.NITraceService;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

public class NI1750ServicesHolder
    extends NIServicesHolder
{
    /**
     * Written to only by the static block, when a method lookup or table entry fails.
     */
    private static final Logger logger = NILoggerFactory.getLogger(NI1750ServicesHolder.class);

    /**
     * Each constant holds one interface method, resolved once by name and exact parameter list so
     * that overloads stay distinct. The constants serve as keys in the tables below; a proxy is
     * handed these same Method objects when the matching call arrives.
     */
    public static Method GET_PASSWORD;
    public static Method CREATE_PEPACKAGE;
    public static Method MARK_STATESAVE_COMPLETED;
    /**
     * Three overloads of markStateSaveCopied take two, three and four parameters; each needs its
     * own constant, and all three share one table entry value.
     */
    public static Method MARK_STATESAVE_2_COMPLETED;
    
    public static Method MARK_STATESAVE_3_COMPLETED;
    public static Method UPDATE_SSLIST;
    
    /**
     * The second updateSSlist overload adds an int to the two-argument form; it is registered
     * alongside the first.
     */
    public static Method UPDATE_2_SSLIST;
    
    public static Method PREPARE_FRU_FOR_SERVICE;
    public static Method MODIFY_PORT;
    
    /**
     * Keyed by Method. A value is either a NIDirectedNodeMethod-style object or, for MODIFY_PORT,
     * the Method itself. Hashtable rejects null keys and values, so a constant left null by a
     * failed lookup cannot be stored.
     */
    public static Hashtable singleDirectedNodeMethods = new Hashtable();
    /**
     * Holds only PREPARE_FRU_FOR_SERVICE, mapped to itself.
     */
    public static Hashtable dualDirectedNodeMethods = new Hashtable();
    
    static{
    	// Each step relies on the ones before it. If any lookup throws, the rest of the block is
    	// skipped: later constants stay null and both tables hold only the entries made before the
    	// failure.
    	try {
			GET_PASSWORD = NIPhysicalConfigurationService.class.getDeclaredMethod("getPassword", new Class[] {NIStorageServerID.class });
			CREATE_PEPACKAGE =  NITraceService.class.getDeclaredMethod("createPEPackage", new Class[] {NIESSID.class, NIKonaOption.class });
			MARK_STATESAVE_COMPLETED =  NITraceService.class.getDeclaredMethod("markStateSaveCopied", new Class[] {NIESSID.class, NIKonaOption.class });
			MARK_STATESAVE_2_COMPLETED =  NITraceService.class.getDeclaredMethod("markStateSaveCopied", new Class[] {NIESSID.class, NIKonaOption.class, String.class});
			
			MARK_STATESAVE_3_COMPLETED =  NITraceService.class.getDeclaredMethod("markStateSaveCopied", new Class[] {NIESSID.class, NIKonaOption.class, String.class, int.class});
			UPDATE_SSLIST = NITraceService.class.getDeclaredMethod("updateSSlist", new Class[] {NIESSID.class, NIKonaOption.class });
			
			UPDATE_2_SSLIST =  NITraceService.class.getDeclaredMethod("updateSSlist", new Class[] {NIESSID.class, NIKonaOption.class, int.class});
			
			PREPARE_FRU_FOR_SERVICE = NIFRURepairService.class.getDeclaredMethod("prepareFRUForService", new Class[] {NIFRUID.class});
			MODIFY_PORT = NIPhysicalConfigurationService.class.getDeclaredMethod("modifyPort", new Class[] {NIIOPort.class});
			// One instance is shared by all six trace-service entries; its two constructor
			// arguments are passed through unchanged.
			NIKonaDirectedNodeMethod method = new NIKonaDirectedNodeMethod(0,1);
			singleDirectedNodeMethods.put(CREATE_PEPACKAGE, method);
			
			singleDirectedNodeMethods.put(MARK_STATESAVE_COMPLETED, method);
			
            singleDirectedNodeMethods.put(MARK_STATESAVE_2_COMPLETED, method);
			
            singleDirectedNodeMethods.put(UPDATE_SSLIST, method);
            singleDirectedNodeMethods.put(MARK_STATESAVE_3_COMPLETED, method);
            
            singleDirectedNodeMethods.put(UPDATE_2_SSLIST, method);
			
			dualDirectedNodeMethods.put(PREPARE_FRU_FOR_SERVICE, PREPARE_FRU_FOR_SERVICE);
			// Builds the destination from the first argument: route 1, with an address string made
			// of the ESS identifier's text followed by the server number.
			singleDirectedNodeMethods.put(GET_PASSWORD, new NIDirectedNodeMethod()			{
				public NIMessageRouterAddress getDirectedDestination(Object[] args)				throws NIParameterInvalidServerException				{
					try					{
						// For example, if the ESS text is "ABC" and the server number is 1, the
						// address string is "ABC1".
						return new NIMessageRouterAddress(1, ((NIStorageServerID) args[0]).getESS().toString() + ((NIStorageServerID) args[0]).getServerNumber());
					}					
					catch (Exception e)					{
						// Any failure is reported as the same parameter exception, so callers
						// never see the underlying exception type. That covers a missing argument,
						// a null, or an argument that is not an NIStorageServerID.
						throw new NIParameterInvalidServerException(2, null, "Invalid parameter for createPEPackage");
					}				}			
			});
			
			// Unlike the other entries, the stored value is the Method object itself rather than a
			// destination-building object.
			singleDirectedNodeMethods.put(NI1750ServicesHolder.MODIFY_PORT, MODIFY_PORT);
		} catch (Throwable e) {
			// The error is logged and not rethrown, so the class still loads with whatever
			// constants and entries were set.
			logger.throwable(e);
		}    	
    }
    
	/**
	 * The handlers are created fresh for each holder. Services given the same handler variable
	 * share that one handler instance.
	 */
	public NI1750ServicesHolder(NIReliableCommunicationsClient client)	{
		ClassLoader classLoader = getClass().getClassLoader();
		NIConfigInvocationHandler configHandler = new NIConfigInvocationHandler(client);
		// Gets both static tables plus its own NIConfigInvocationHandler, a separate instance from
		// configHandler.
		NIDirectedInvocationHandler directedHandler = new NIDirectedInvocationHandler(client, singleDirectedNodeMethods, dualDirectedNodeMethods, new NIConfigInvocationHandler(client));
		NICSInvocationHandler csHandler = new NICSInvocationHandler(client);
		NIHMCServiceInvocationHandler hmcServiceHandler = new NIHMCServiceInvocationHandler(client);
		NISecurityServiceInvocationHandler securityServiceHandler = new NISecurityServiceInvocationHandler(client);
		// Also gets its own separate NIConfigInvocationHandler instance.
		NIDomainServiceInvocationHandler domainServiceHandler = new NIDomainServiceInvocationHandler(client, new NIConfigInvocationHandler(client));
		NIFileManagementServiceInvocationHandler fileManagementServiceHandler = new NIFileManagementServiceInvocationHandler(client);

		// Arguments are positional and must match setServices' order. The event service comes
		// straight from the client. The ESSNI proxy goes through an NIProxyService that pairs the
		// HMC handler with NIESSNIServiceMethods. The null after the diagnostic control service
		// fills the FastCCW slot, and the five trailing nulls fill the beacon, M-Array config,
		// system event, syslog configuration and HMC firewall slots.
		setServices((NIAsyncPPRCService) Proxy.newProxyInstance(classLoader, new Class[]{NIAsyncPPRCService.class},csHandler),
			(NICodeLoadService) Proxy.newProxyInstance(classLoader, new Class[]{NICodeLoadService.class}, configHandler),
			(NIConfigurationRecoveryService) Proxy.newProxyInstance(classLoader, new Class[]{NIConfigurationRecoveryService.class}, configHandler), 
			(NICopyCommonService) Proxy.newProxyInstance(classLoader, new Class[]{NICopyCommonService.class}, configHandler),
			(NIDomainService) Proxy.newProxyInstance(classLoader, new Class[]{NIDomainService.class}, domainServiceHandler),
			(NIESSNIService) Proxy.newProxyInstance(classLoader, new Class[]{NIESSNIService.class}, new NIProxyService(hmcServiceHandler, new NIESSNIServiceMethods(client))),
			client.getEventService(), 
			(NIFRURepairService) Proxy.newProxyInstance(classLoader, new Class[]{NIFRURepairService.class}, directedHandler),
			(NIFlashCopyService) Proxy.newProxyInstance(classLoader, new Class[]{NIFlashCopyService.class}, csHandler),
			(NIHostConfigurationService) Proxy.newProxyInstance(classLoader, new Class[]{NIHostConfigurationService.class}, configHandler),
			(NIInitialConfigurationService) Proxy.newProxyInstance(classLoader, new Class[]{NIInitialConfigurationService.class}, hmcServiceHandler),
			(NIPersistentDataService) Proxy.newProxyInstance(classLoader, new Class[]{NIPersistentDataService.class}, hmcServiceHandler),
			(NILogicalConfigurationService) Proxy.newProxyInstance(classLoader, new Class[]{NILogicalConfigurationService.class},configHandler),
			(NIPPRCService) Proxy.newProxyInstance(classLoader, new Class[]{NIPPRCService.class}, csHandler),
			(NIPerformanceService) Proxy.newProxyInstance(classLoader, new Class[]{NIPerformanceService.class}, csHandler),
			(NIPhysicalConfigurationService) Proxy.newProxyInstance(classLoader, new Class[]{NIPhysicalConfigurationService.class}, directedHandler),
			(NIProblemLogService) Proxy.newProxyInstance(classLoader, new Class[]{NIProblemLogService.class}, configHandler),
			(NISecurityService) Proxy.newProxyInstance(classLoader, new Class[]{NISecurityService.class}, securityServiceHandler),
			(NISessionService) Proxy.newProxyInstance(classLoader, new Class[]{NISessionService.class}, csHandler),
			(NITraceService) Proxy.newProxyInstance(classLoader, new Class[]{NITraceService.class}, directedHandler),
			(NIDiagnosticControlService) Proxy.newProxyInstance(classLoader, new Class[]{NIDiagnosticControlService.class}, csHandler),
			null,
			(NIDeadlockRecoveryKeyService) Proxy.newProxyInstance(classLoader, new Class[]{NIDeadlockRecoveryKeyService.class}, configHandler),
			(NIFileManagementService) Proxy.newProxyInstance(classLoader, new Class[]{NIFileManagementService.class}, fileManagementServiceHandler),
			null, null, null, null, null);
	}
	
	/**
	 * Only prints a line, but starting the class this way loads it, so the static method lookups
	 * run and any failure is logged.
	 */
	public static void main(String[] args){
		System.out.println("do nothing");
	}
}
