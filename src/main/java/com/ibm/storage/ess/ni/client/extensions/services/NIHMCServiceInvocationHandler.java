package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NISoftware;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIESSNIConstants;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.util.NICombinable;

import java.lang.reflect.Method;
import java.util.Vector;

/**
 * The NIHMCServiceInvocationHandler class is responsible for allowing the communication needed between the client extensions and the NI Server.
 * All messaging is done via a reliableCommunicationsClient.
 */
public class NIHMCServiceInvocationHandler extends NIInvocationHandler implements NIESSNIConstants {
	/**
	 * The logger
	 */
	private Logger logger=NILoggerFactory.getLogger(NIHMCServiceInvocationHandler.class);
	/**
	 * The NIReliableCommunicationsClient used in the communication
	 */
	private NIReliableCommunicationsClient rcc;
	/**
	 * Command constant
	 */
	private static final String INITIATE_REMOTE_SUPPORT_VPN = "initiateRemoteSupportVPN";
	/**
	 * Command constant
	 */
	private static final String TERMINATE_REMOTE_SUPPORT_VPN = "terminateRemoteSupportVPN";
	/**
	 * Command constant
	 */
	private static final String QUERY_REMOTE_SUPPORT_VPN = "queryRemoteSupportVPN";
	/**
	 * Command constant
	 */
	private static final String QUERY_HMC_ACCESS = "getHMCAccesses";
	/**
	 * Command constant
	 */
	private static final String MODIFY_HMC_ACCESS = "modifyHMCAccess";
	/**
	 * Command constant
	 */
	private static final String QUERY_SECURITY_MODE = "querySecurityMode";
	/**
	 * Command constant
	 */
	private static final String IS_SYSTEM_EVENT_ENABLED = "isSystemEventEnabled";
	/**
	 * Command constant
	 */
	private static final String INSTALL_CSM = "installCSM";

	/**
	 * Create an instance of the class to use in the invocation of an HMC service
	 * @param rcc			The NIReliableCommunicationsClient to use in 
	 * 						communicating with the NI Server
	 */
	public NIHMCServiceInvocationHandler(
			NIReliableCommunicationsClient rcc) {
		super(rcc);
		// This class declares its own private rcc, which hides the inherited protected one, so
		// both must be set to the same client.
		this.rcc = rcc;
	}
	
	/**
	 * Allows a dynamic proxy to map an HMC service method to the particular command to be sent
	 * to the NI Server and returns the object returned from the command execution.
	 * 
	 * @param proxy			The dynamic proxy
	 * @param method		The Method called on the dynamic proxy 
	 * @param args			An array of arguments passed to the method call
	 * 
	 * @return 				Object returned from the results of the method call on the proxy
	 * @throws Throwable
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {

		// Answered from the client itself; no command is sent to a server.
		if(method.getName().equals("getHMCsAddress")) {
			return rcc.getHMCsAddress();
		}
		else if(method.getName().equals("logUsage")) {
			// logUsage is sent non-blocking and bypasses the base invoke, so it never gets the
			// channel-status check and resend.
			NICommand[] commands = getCommands(method, args, method.getParameterTypes());
			return processResults(rcc.sendGroupNonBlock(commands));
		}
		else {
			// Everything else is built by getCommands, sent with sendGroup, possibly resent on a
			// broken channel, then passed to processResults.
			return super.invoke(proxy, method, args);
		}
	}
	
	/**
	 * Process the result of calling on the NI Server. When several commands 
	 * were sent, the non-null results are combined.
	 * 
	 * @param commands			The commands that are sent to the NI Server
	 * 
	 * @return 				The object to be returned by the original invocation
	 * @throws Exception
	 */
	protected Object processResults(NICommand[] commands) throws Exception {
		// With two or more commands, a null entry counts as a missing response and one unavailable
		// server is tolerated; a second one is thrown. A single command must be present and its
		// exception, if any, is thrown as is.
		Object results[] = new Object[commands.length];
		Object result = null;
		int nonFailure = -1;
		boolean oneFailure = false;
		boolean oneServerException = false;
		NIUnavailableServerException serverEx = null;
		if (commands.length >= 2) {
			for (int i=0;i<commands.length;i++) {
				if (commands[i] != null) {
					try {
						// Only NIUnavailableServerException is caught here; any other exception
						// from a command ends processing at once.
						commands[i].checkException();
					}catch (NIUnavailableServerException ex) {
						logger.warning("could not send command, server unavailable: " + commands[i]);
						if (oneServerException)
						{
							logger.error("could not send to either server");
							logger.throwable(ex);
							throw(ex);
						}
						else
						{
							oneServerException=true;
							serverEx = ex;
						}
					}
					// The response is still read after a tolerated unavailable exception; if it is
					// null, nonFailure keeps pointing at an earlier command.
					results[i] = commands[i].retrieveResponseData();
					if (results[i] != null)
						nonFailure = i;
				}
				else
					oneFailure = true;
			}
			// No usable result: a missing command gives a timeout, otherwise the saved unavailable
			// exception, otherwise a generic server error.
			if (nonFailure < 0)
			{
				if (oneFailure)
				{
					logger.error("Some responses not received, the rest are null... throwing timeout exception");
					throw new NITimeoutServerException(0);
				}
				else if (oneServerException)
				{
					logger.error("1 NIUnavailableServerException, 1 null result, throw exception");
					throw serverEx;
				}
				else
				{
					logger.error("All responses were null, server exception");
					throw new NIServerException(0, "server error");
				}
			}

			// The type of the last non-null result decides the merge. Arrays are concatenated; any
			// other type must implement NICombinable and gets the whole results array, nulls
			// included.
			if (results[nonFailure].getClass().isArray())
				result = combineArrays(results);
			else
				result = ((NICombinable) results[nonFailure]).combine(results);
		}
		else
		{
			// Assumes at least one command; a null one means no response arrived.
			if (commands[0] == null)
				throw new NITimeoutServerException(0);

			commands[0].checkException(); //will throw exception if one was generated by the task
			result = commands[0].retrieveResponseData();
		}
		
        return result;
	}
	
	/**
	 * Translates any HMC method to a particular command for the NI Server to 
	 * accept and act on.
	 * 
	 * @param method			The method that was called
	 * @param args				The arguments of the method call
	 * @param parameterTypes	The method call's expected parameter types
	 * @return					The commands to be executed on the NI Server
	 * @throws NIParameterInvalidServerException
	 */
	protected NICommand[] getCommands(Method method, Object[] args, Class[] parameterTypes) throws NIParameterInvalidServerException
	{
		NICommand[] commands = null;
		NIMessageRouterAddress destAddress;

		// These methods address one HMC directly, whatever the connection status.
		// querySecurityMode is caught here, so the later branch that also lists it never sees it.
		if (method.getName().equals(INITIATE_REMOTE_SUPPORT_VPN) || 
				method.getName().equals(TERMINATE_REMOTE_SUPPORT_VPN)
			|| method.getName().equals( QUERY_REMOTE_SUPPORT_VPN) 
			|| method.getName().equals(QUERY_SECURITY_MODE))
		{
			// args[0] must be an Integer of 1 or 2; for example 2 gives the destination "HMC2".
			int modAddr = ((Integer) args[0]).intValue();
			switch(modAddr)
			{
				case 1:
				case 2:
					commands = new NICommand[1];
					destAddress = new NIMessageRouterAddress(2, 
							"HMC" + modAddr);
					commands[0] = new NICommand(method, args);
					commands[0].getAddress().setDestinationAddress(destAddress);
					break;
				default:
					throw new NIParameterInvalidServerException(2, null, 
					  "Invalid HMC value.");
			}
		}
		else if (method.getName().equals("getHMCNetworkAddress")
			|| method.getName().equals(IS_SYSTEM_EVENT_ENABLED)
			|| method.getName().equals("testEkmAccessable")
			|| method.getName().equals("isServerAvailable"))
		{
			// Both HMCs get the same method and arguments; processResults then merges the two
			// answers.
			commands = new NICommand[2];
			commands[0] = new NICommand(method,args);
			commands[1] = new NICommand(method,args);
			commands[0].getAddress().setDestinationAddress(new NIMessageRouterAddress(2, 
					"HMC1"));
			commands[1].getAddress().setDestinationAddress(new NIMessageRouterAddress(2, 
					"HMC2"));
		}
		else if (method.getDeclaringClass().getSimpleName().equals("NIPersistentDataService")) {
			commands = new NICommand[1];
			destAddress = new NIMessageRouterAddress(2, 
					"HMC1");
			commands[0] = new NICommand(method, args);
			commands[0].getAddress().setDestinationAddress(destAddress);
		}
		else if (method.getName().equals(QUERY_HMC_ACCESS)
				 || method.getName().equals(MODIFY_HMC_ACCESS)
				 || method.getName().equals("addIPSecCertificate")
				 || method.getName().equals("getIPSecCertificates")
				 || method.getName().equals("removeIPSecCertificates")
				 || method.getName().equals("createIPSecConnections")
				 || method.getName().equals("deleteIPSecConnections")
				 || method.getName().equals("startIPSecDaemon")
				 || method.getName().equals("stopIPSecDaemon")
				 || method.getName().equals("activateIPSecConnections")
				 || method.getName().equals("deactivateIPSecConnections")
				 || method.getName().equals("getIPSecConnections")
				 || method.getName().equals("disablePort1750")
				 || method.getName().equals("enablePort1750")
				 || method.getName().equals("querySecurityMode")){
			// 0 means both HMCs, and 1 or 2 means that HMC. A named HMC is used only when
			// connections 0 and 1 both report status 0.
			int modAddr = ((Integer) args[0]).intValue();
			// a specific HMC is only addressed when both HMC connections are good
			boolean bothConnectionsGood = rcc.getStatusOfConnectionToHMC(0) == 0
					&& rcc.getStatusOfConnectionToHMC(1) == 0;
			switch(modAddr)
			{
				case 0:
					// 0 means both HMCs: one command per HMC
					commands = new NICommand[2];
					// args[0] is overwritten before each NICommand is built, so the caller's array
					// is left holding 2.
					args[0] = new Integer(1);
					commands[0] = new NICommand(method, args);
					args[0] = new Integer(2);
					commands[1] = new NICommand(method, args);
					if (bothConnectionsGood) {
						commands[0].getAddress().setDestinationAddress(new NIMessageRouterAddress(2, 
								"HMC1"));
						commands[1].getAddress().setDestinationAddress(new NIMessageRouterAddress(2, 
								"HMC2"));
					}
					else {
						// If either connection is not good, both commands go to the generic "HMC"
						// address and differ only in their first argument, 1 or 2.
						destAddress = new NIMessageRouterAddress(2, 
								"HMC");
						commands[0].getAddress().setDestinationAddress(destAddress);
						commands[1].getAddress().setDestinationAddress(destAddress);
					}
					break;
				case 1:
				case 2:
					commands = new NICommand[1];
					// For example, modAddr 2 gives "HMC2" when both connections are good and "HMC"
					// otherwise.
					if (bothConnectionsGood)
						destAddress = new NIMessageRouterAddress(2, 
								"HMC" + modAddr);
					else
						destAddress = new NIMessageRouterAddress(2, 
								"HMC");
					commands[0] = new NICommand(method, args);
					commands[0].getAddress().setDestinationAddress(destAddress);
					break;
				default:
					throw new NIParameterInvalidServerException(2, null, 
					  "Invalid HMC value.");
			}
		}
		else if (INSTALL_CSM.equals(method.getName())) {
			// The HMC number of the NISoftware picks the target: 0 gives the generic "HMC"
			// address, and 1 or 2 gives that HMC whatever the connection status.
			int targetHmc = ((NISoftware)args[0]).getHMCNumber();
			commands = new NICommand[1];

			switch(targetHmc) {
			case 0:
				destAddress = new NIMessageRouterAddress(2, 
					"HMC");
				break;
			case 1:
			case 2:
				destAddress = new NIMessageRouterAddress(2, 
					"HMC" + targetHmc);
				break;
			default:
				throw new NIParameterInvalidServerException(2, null,
					"Invalid HMC value.");
			}
			commands[0] = new NICommand(method, args);
			commands[0].getAddress().setDestinationAddress(destAddress);
		}
		else
		{
			// Any method not listed above is sent once to the generic "HMC" address.
			commands = new NICommand[1];
			destAddress = new NIMessageRouterAddress(2, 
				"HMC");
			commands[0] = new NICommand(method, args);
			commands[0].getAddress().setDestinationAddress(destAddress);
		}
		
		return commands;
	}
	
	/**
	 * Combines the HMC responses in one array.
	 * @param responses	The array responses of the HMCs, null where no response was received
	 * @return			An array holding all elements of the non-null responses
	 */
	private Object combineArrays(Object[] responses) {
		// Concatenates the non-null array responses in index order. The caller guarantees at least
		// one is non-null, for example {A[2], null, A[3]} gives an A[5].
		Vector results = new Vector();
		int lastIndex = 0;
		
		for (int i=0; i<responses.length; i++) {
			if (responses[i] != null) {
				Object result = responses[i];
				lastIndex = i;
				for (int j=0; j<((Object[]) result).length; j++) {
					results.add(((Object[])result)[j]);
				}
			}
		}
		
		 // The last non-null response is the template for toArray, so the result has its runtime
		 // type. When only one response is non-null, that same array is returned.
		 return results.toArray((Object[])responses[lastIndex]);
	}
}
