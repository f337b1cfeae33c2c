package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.lang.reflect.Method;

/**
 * Invocation handler for ESSNI's NIFastCCW operations.
 */
public class NIFastCCWInvocationHandler 
	extends NIInvocationHandler {
	private static final Logger logger = NILoggerFactory.getLogger(NIFastCCWInvocationHandler.class);

	/**
	 * Fixed at construction, so every command from this handler goes to the same single server.
	 */
	private NIMessageRouterAddress destAddr;

	private static final String METHOD_GET_CLIENT_TOKEN = "getClientToken";
	
	/**
	 * Constructor for this NIFastCCWInvocationHandler
	 * @param rcc reliable communications client
	 * @param destName name of the destination server
	 */
	public NIFastCCWInvocationHandler(NIReliableCommunicationsClient rcc, String destName) {
		super(rcc);
		// Router address type 1 with the name as given, for example an ESS name followed by the
		// server digit 0 or 1.
		this.destAddr = new NIMessageRouterAddress(1, destName);
	}

    /**
     * Get the command array to immediately send to the Server. The first argument is replaced by the client connection token.
     * @param method the method to be invoked
     * @param args the arguments to the method to be invoked
     * @param params the parameter types of the arguments
     * @return the command array
     */
	protected NICommand[] getCommands(Method method, Object[] args, Class[] params)
												throws NIParameterInvalidServerException {
		NICommand[] commands = new NICommand[1];
        // Now we can form the command
		// TODO:  NEED to make sure that we throw a no client connection token exception.
        args[0] = rcc.getClientConnectionToken();
        commands[0] = new NICommand(method, args);
        commands[0].getAddress().setDestinationAddress(destAddr);
        // Set to false...so we do not fail to peer server
        commands[0].setFailFast(false);
		return commands;
	}
	
	
	/**
	 * Process the results of the commands.
	 * @param commands	commands
	 * @return response from server
	 * @throws Exception if error
	 */
	protected Object processResults(NICommand[] commands) throws Exception {
		Object results = null;

		// A missing or null response is treated as a timeout and raised as
		// NITimeoutServerException.
		if ((commands == null) ||
			  (commands.length < 1) ||
			  (commands[0] == null)) {
			logger.error("Did not receive response, command timed out");
			throw new NITimeoutServerException(0);
		} else {
			// Note that the program returns either a command timeout or a response
			// back from the server.
			commands[0].checkException();
			results = commands[0].retrieveResponseData();
		}

		return results;
	}
	
	
    /**
     * Core implementation of the Dynamic Proxy...figures out what code to execute
     * The client token request is answered on the client side; all other calls
     * are handled by the parent handler.
     * @param proxy the proxy being invoked
     * @param method the method being invoked
     * @param args the array of arguments to the method
     * @return the return result from the method being invoked
     * @throws Throwable if invoking method hits an exception
     */
    public Object invoke(Object proxy,
                         Method method,
                         Object[] args)
    throws Throwable
    {
        // The client token is returned locally
        if(method.getName().equals(METHOD_GET_CLIENT_TOKEN))
        {
        	// Answered from the local client with no server round trip; null when no token is
        	// held.
        	NIClientConnectionToken tkn = rcc.getClientConnectionToken();
        	if (tkn != null) {
        		return tkn.toString();
        	} else {
        		return null;
        	}
        }
        else
        {
            return super.invoke(proxy, method, args);
        }
    }
}
