package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.common.NITokenUnavailableException;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.fastccw.NIInternalFCCWService;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.util.network.NIClientNetworkAnalysis;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.InetAddress;

/**
 * This NIInvocationHandler abstract class defines the methods to build the 
 * NICommands for a method call, send them down and process the results 
 * that are returned to the user.
 */
public abstract class NIInvocationHandler implements InvocationHandler
{
	/**
	 * Logging mechanism for general exceptions and program traceability.
	 */
	private static final Logger logger=NILoggerFactory.getLogger(NIInvocationHandler.class);
	
	/**
	 * The pipeline used to transmit messages to the ESS Network Management
	 * server.
	 */
	protected NIReliableCommunicationsClient rcc;

	/**
	 * InvocationHandler constructor.
	 * 
	 * @param reliableCommunicationsClient	Pipeline used to communicate with 
	 * 										the appropriate Network Management 
	 * 										server.
	 */
	public NIInvocationHandler(NIReliableCommunicationsClient reliableCommunicationsClient)
	{
		// Subclasses build and process commands; every send goes through this client.
		rcc = reliableCommunicationsClient;
	}

	/**
	 * This method will invoke after intercepting a method call on a proxy.
	 * <ol>
	 *   <li>
	 *     For toString, return the name of the declaring class.</li>
	 *   <li>
	 *     Build the NICommands for the method and send them over the 
	 *     Reliable Communication Services pipeline.
	 *   </li>
	 *   <li>
	 *     If both HMC connections are good and a result shows a broken channel,
	 *     mark the channel and re-send the commands.
	 *   </li>
	 *   <li>
	 *     Process the returned data and return the object results to the user.
	 *   </li>
	 * </ol>
	 *
	 * @param proxy		Dynamic proxy object being referred to
	 * @param method	Method that was intercepted
	 * @param args		An array of Objects that represent the arguments 
	 * 					passed into the method
	 * 
	 * @return		 		Object results of the data send down the pipeline
	 * 
	 * @throws Throwable
	 */
	public Object invoke(Object proxy, Method method, Object[] args)
		throws Throwable 
	{
		Class[] parameterTypes = method.getParameterTypes();
		
		// toString is answered locally with the declaring class, with no server round trip.
		if (method.getName().equals("toString"))
			return method.getDeclaringClass().toString();
		else
		{
			NICommand[] commands = getCommands(method, args, parameterTypes);
			NICommand[] results = null;
			try
			{
				// An unavailable server is rethrown unchanged. For the internal FCCW service,
				// network analysis is first run against every non-null HMC address.
				results = rcc.sendGroup(commands);
			}catch (NIUnavailableServerException ex)
			{
				//try network analysis for FCCW servers
				if (NIInternalFCCWService.class.getName().equals(method.getDeclaringClass().getName()))
				{
					InetAddress[] hmcAddresses = rcc.getHMCsAddress();
					if (hmcAddresses != null && hmcAddresses.length > 0)
					{
						for (int i=0;i<hmcAddresses.length;i++)
							if (hmcAddresses[i] != null)
								NIClientNetworkAnalysis.execNetworkAnalysis(commands, hmcAddresses[i]);
					}
				}
				throw ex;
			}
			// The broken-channel check runs only when connections 0 and 1 both report status 0;
			// otherwise the results are processed as they came.
			if (results != null && results.length > 0) 
			{
				boolean isSureChannelError = false;
				if ((rcc.getStatusOfConnectionToHMC(0) == 0) &&
						(rcc.getStatusOfConnectionToHMC(1) == 0)) {
					isSureChannelError = true;
				}
				//change channel status and re-send the command to the hmc server using group send method
				if (isSureChannelError) {
					// results can be replaced by a resend inside this loop; later iterations then
					// examine the new array.
					for(int i=0; i<results.length; i++) {
						try {
							if (results[i] != null){
								results[i].checkException();
								// A getESSs config result with this code is handled like a broken
								// channel.
								if (method.getName().equals("getESSs")){
									Object response = results[i].retrieveResponseData();
									if((response instanceof NIConfigQueryResult) 
											&& (((NIConfigQueryResult)response).getCode() == -1099694070)){
										results = markChannelStatusAndResend(results, commands, method);;
									}
								}
							}
						} catch (Exception e) {
							// Only an unavailable-server exception that is not a token-unavailable
							// one triggers a resend. Other exceptions are ignored here and the
							// command stays in results for processResults.
							if ((e instanceof NIUnavailableServerException) &&
									(!(e instanceof NITokenUnavailableException))) {
								logger.throwable(e);
								results = markChannelStatusAndResend(results, commands, method);
							}
						} 
					}
				}
			}
			return processResults(results);
		}
	}

	/**
	 * Process all the commands.
	 * @param commands - all the commands that need to process.
	 * @return The result object of the commands' process result.
	 * @throws Exception
	 */
	protected abstract Object processResults(NICommand[] commands) throws Exception;
	
	/**
	 *  Generate commands according to methods, method's parameter and its type.
	 * @param method - Method parameter for command.
	 * @param args - Arguments for command.
	 * @param parameterTypes - Type for parameters.
	 * @return The commands that are generate according to these parameters.
	 * @throws NIParameterInvalidServerException
	 */
	protected abstract NICommand[] getCommands(Method method, Object[] args, Class[] parameterTypes) throws NIParameterInvalidServerException;
	
	/**
	 * Update connection password for each initialized Connection
	 * 
	 * @param username
	 * @param password
	 */
	public void updateConnectionPassword(String username, String password)
	{
		rcc.updateConnectionPassword(username, password);
	}
	
	
	/**
	 * The function checks to see which hmc the input commands contain,
	 * it matches hmc to connectionID of corresponding channel, and update 
	 * the channel status
	 * @param commands
	 * @param status
	 * @return true if the channel of an HMC was updated
	 */
	private boolean updateChannelStatus(NICommand[] commands, int status) 
	{
		boolean isSuccess = false;
		// Null or empty input changes nothing and returns false.
		if (commands == null || commands.length == 0) {
			return isSuccess;
		}
		
		// Only the first command's destination counts: "HMC1" maps to connection 0 and "HMC2" to
		// 1. The generic "HMC" or any other name changes nothing.
		NIMessageRouterAddress dest = commands[0].getAddress().getDestinationAddress();
		String hmcServerName = dest.getEssServerName();
		int connectionID;
		if ("HMC1".equals(hmcServerName)) {
			connectionID = 0;
			isSuccess = true;
		}else if ("HMC2".equals(hmcServerName)) {
			connectionID = 1;
			isSuccess = true;
			
		}else { 
			return isSuccess;
		}
		
		rcc.changeInternalNetworkStatus(connectionID, status);
		return isSuccess;
	}

	/**
	 * Updates the status of the channel associated with the commands and, 
	 * for get and query methods, sends the original commands again.
	 * 
	 * @param commands
	 * @param originalCommands
	 * @param method
	 * @return NICommand[]
	 * @throws Throwable
	 */
	private NICommand[] markChannelStatusAndResend(NICommand[] commands, NICommand[] originalCommands, Method method) throws Throwable {
		// The status is always updated first when the HMC is named. The original commands are
		// resent only for methods named get… or query…, so modifying calls are never repeated.
		// Otherwise the given commands come back unchanged.
		if(updateChannelStatus(commands, 0) &&
				((method.getName() != null) && (method.getName().startsWith("get") || method.getName().startsWith("query")))) {
			logger.debug_general("Re-send the commands to server with another channel");
			commands = rcc.sendGroup(originalCommands);
		}
		return commands;
	}
}
