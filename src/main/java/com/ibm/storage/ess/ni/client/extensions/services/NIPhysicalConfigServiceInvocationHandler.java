package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NICECNetworkPort;
import com.ibm.storage.ess.ni.application.resource.NIIOPort;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIIOPortID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Chooses between the CEC path (NIConfigInvocationHandler) and the HMC path per call; its own
 * command building and result processing are not used.
 */
public class NIPhysicalConfigServiceInvocationHandler extends
		NIInvocationHandler {
	
	private static final Logger logger =
		NILoggerFactory.getLogger(NIPhysicalConfigServiceInvocationHandler.class);
	
	/**
	 * Holds Method objects, filled once at class load, and is only read afterwards.
	 */
	private static final Set CEC_METHODS = new HashSet();
	
	private static final NIMessageRouterAddress HMC_ADDRESS =
		new NIMessageRouterAddress(
			2,
			"HMC");
			
	/**
	 * The order matters: invoke refers to index 14, "getIOEnclosures".
	 */
	private static final String[] CEC_METHOD_NAMES =
	    {"getStorageDeviceFRUs",
		 "getDeviceAdapterFRUs", 
		 "getInterfaceCardFRUs", 
		 "getNVCCardFRUs", 
		 "getSlotBaffleFRUs",
		 "getHostAdapterFRUs",
		 "getStorageEnclosures",
		 "getESCONPorts",
		 "getFibreChannelPorts",
		 "getNetworkPorts",
		 "getPorts",
		 "modifyPort",
		 "getCECNetworkPorts",
		 "modifyCECNetworkPorts",
		 "getIOEnclosures"};
	
	/**
	 * Collects the service methods that are sent to the CEC, trying each 
	 * name with each of the known parameter lists.
	 */
	static {
		// Each name is tried with every parameter list and each overload found is added, so one
		// name can add several methods. A name with no match logs only the last exception and is
		// then routed to the HMC.
		Class[][] parms = {
		  {NIESSID.class},
		  {NIIOPort.class},
		  {NIIOPortID[].class},
		  {NICECNetworkPort[].class},
		  {NIIOPort.class, boolean.class}
		};
		
		int i,j;
		boolean noException;
		Exception ex = null;
		for (i=0; i<CEC_METHOD_NAMES.length; i++) {
			noException = false;
			for (j=0; j<parms.length; j++) {
				try {
					CEC_METHODS.add(
					  NIPhysicalConfigurationService.class.getMethod(
					  CEC_METHOD_NAMES[i],
					  parms[j]));
					noException = true;
				} catch(Exception e) {
					ex = e;
				}
			}
			
			if (!noException) {
				logger.error("Could not find method: " + CEC_METHOD_NAMES[i]);
				logger.throwable(ex);
			}
		}
	}
	
	private NIHMCServiceInvocationHandler hmcSIH = null;
	private NIConfigInvocationHandler configSIH = null;

	public NIPhysicalConfigServiceInvocationHandler(
			NIReliableCommunicationsClient rcc) {
	
		super(rcc);
		hmcSIH = new NIHMCServiceInvocationHandler(rcc);
		configSIH = new NIConfigInvocationHandler(rcc);
	}
	
	/**
	 * This dynamic proxy invocation will route the commands corresponding to
	 * the given method according to the following algorithm.
	 *  
	 * CEC methods are first sent to the CEC; if the CEC throws an 
	 * unsupported exception, they are sent to the Hmc. An unsuccessful 
	 * IO Enclosures query on the CEC is repeated on the Hmc.
	 * 
	 * For other methods, send directly to the Hmc.  
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		
		Object result = null;
		// Method equality takes in the declaring class and signature, so only the
		// NIPhysicalConfigurationService methods found above take the CEC path.
		if (CEC_METHODS.contains(method)) {
			try {
				result = configSIH.invoke(proxy, method, args);
				//IO Enclosures may have to be queried on the HMC
				if (method.getName().equals(CEC_METHOD_NAMES[14]) 
						&& (((NIConfigQueryResult) result).isSuccessful()==false)) {
					logger.debug_general("Maybe on pre-8700 machine, need query IO Enclosures on HMC");
					result = hmcSIH.invoke(proxy, method, args);
				}
			} catch(NIUnsupportedException ex) {
				logger.debug_general("Caught Unsupported Exception on CEC, "+
				  "execute this command on HMC ");
				result = hmcSIH.invoke(proxy, method, args);
			}
		}
		else {
			result = hmcSIH.invoke(proxy, method, args);
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.client.extensions.services.NIInvocationHandler#processResults(com.ibm.storage.ess.ni.command.extensions.NICommand[])
	 */
	protected Object processResults(NICommand[] commands) throws Exception {
		// invoke always delegates to the other handlers, so this is never reached from here; it
		// logs and returns null.
		logger.error("should not be called", "processResults",
		     "NIPhysicalConfigurationServer", commands);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.client.extensions.services.NIInvocationHandler#getCommands(java.lang.reflect.Method, java.lang.Object[], java.lang.Class[])
	 */
	protected NICommand[] getCommands(Method method, Object[] args,
			Class[] parameterTypes) throws NIParameterInvalidServerException {
		// Same as processResults: commands are built by the delegated handlers, so this logs and
		// returns null.
		logger.error("should not be called", "getCommands",
		    "NIPhysicalConfigurationService", args);
		return null;
	}

}
