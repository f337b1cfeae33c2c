/*
 * Builds a one-command batch asking NIEKMService to check the key server protocol given at
 * construction; the base handler sends it and collects the results. The command invokes
 * checkKeyServerProtocol through reflection, addressed to "HMC1", with the local ESS server name
 * as its return address.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIKeyServerProtocol;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.services.NIEKMService;

import java.lang.reflect.Method;

public class NIVerifyKeyServerProtocolCommandHandler extends NIKMIPCommandHandler
{
	/**
	 * Passed unchanged as the only argument of checkKeyServerProtocol.
	 */
	NIKeyServerProtocol protocol;
    private static final Logger logger = NILoggerFactory.getLogger(NIKMIPCommandHandler.class);
	
	public NIVerifyKeyServerProtocolCommandHandler(NIKeyServerProtocol protocol){
		this.protocol = protocol;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.storage.ess.ni.agent.sfiserver.ekm.NIKMIPCommandHandler#constructCommands()
	 */
	@Override
	protected NICommand[] constructCommands()
	{
    	Method method = null;
    	NICommand[] commands = null;

    	// If the method cannot be found, commands is still null here, so process reports a failed
    	// result and nothing is sent.
    	try {
			method = NIEKMService.class.getMethod("checkKeyServerProtocol", NIKeyServerProtocol.class);
		} catch (Exception e){
			logger.throwable(e);
			logger.error("Service method unavailable");

			return commands;
		}
		
		
        NIMessageRouterAddress destAddr = new NIMessageRouterAddress(2, "HMC1");
		NIMessageRouterAddress returnAddr = new NIMessageRouterAddress(23,
		            						                           NIMessageRouterMetaData.getEssServerName());

		commands = new NICommand[1];

		commands[0] = new NICommand(method, new Object[]{protocol});
        commands[0].getAddress().setDestinationAddress(destAddr);
        commands[0].getAddress().setReturnAddress(returnAddr);
		
		return commands;
	}

}
