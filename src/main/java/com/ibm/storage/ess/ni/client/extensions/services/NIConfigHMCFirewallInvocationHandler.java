package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.application.resource.NIHMCFirewallIPRestriction;
import com.ibm.storage.ess.ni.application.resource.NIIPRestrictionSuspend;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.lang.reflect.Method;

/**
 * Invocation handler for sending NICommands to the appropriate HMC servers.
 */
public class NIConfigHMCFirewallInvocationHandler extends NIHMCServiceInvocationHandler
{
	/**
	 * These must match the service method names exactly; routing is chosen by Method.getName().
	 */
	private static final String CONFIG_IP_ADDRESS_RESTRICTION = "configureHMCFirewall";
	private static final String GET_IP_ADDRESS_RESTRICTION_OPTIONS = "getHMCFirewallConfigureOptions";
	private static final String SET_ALLOW_SUSPEND = "setAllowSuspend";
	private static final String VERIFY_IP_IN_WHITE_LIST = "verifyIfClientInWhiteList";
	
    /**
     * Constructor for the NIConfigHMCFirewallInvocationHandler
     * @param rcc the reliable communications client pointer
     */
    public NIConfigHMCFirewallInvocationHandler(NIReliableCommunicationsClient rcc)
    {
        super(rcc);
    }
    
    /**
     * ESSNI decides what servers to send the command to based on rules contained
     * in this class
     * @param method the method
     * @param args   the arguments to the method
     * @param parameterTypes the types of the parameters
     * @return the command(s)
     */
    @Override
    protected NICommand[] getCommands(Method method, Object[] args, Class[] parameterTypes)
               throws NIParameterInvalidServerException
    {
    	String destName = null;
    	// Stays 0 and count stays 0 for an unrecognized method or an array with no usable entries.
    	int HMCNum = 0;
    	int count = 0;
    	
    	//We get the id of the HMC server...
    	//if parameter is int, just use the first parameter
    	if (CONFIG_IP_ADDRESS_RESTRICTION.equals(method.getName()))
    	{
    		NIHMCFirewallIPRestriction[] ipRstrictions = (NIHMCFirewallIPRestriction[]) args[0]; //Need some check for the paramter length to be >0 !!!!!
    		// Null entries are skipped. Any entry for HMC 0 addresses both HMCs and ends the scan.
    		for (int i = 0; (ipRstrictions != null && i < ipRstrictions.length); i++)
    		{
    			// HMC number 0 addresses both HMCs
    			if (ipRstrictions[i] != null && ipRstrictions[i].getHMCNum() == 0)
    			{
    				count = 2;
    				break;
    			}
    			else if (ipRstrictions[i] != null && ipRstrictions[i].getHMCNum() == 1)
    			{
    				// count only tells one HMC from two; entries for HMC 1 and HMC 2 together give
    				// count 2, so both are addressed.
    				if (HMCNum == 2)
    				{
    					count = 2;
    					break;
    				}
    				HMCNum = 1;
    				count = 1;
    			}
    			else if (ipRstrictions[i] != null && ipRstrictions[i].getHMCNum() == 2)
    			{
    				if (HMCNum == 1)
    				{
    					count = 2;
    					break;
    				}
    				HMCNum = 2;
    				count = 1;
    			}
    		}
    	}
    	//Special handling for disable and enable IP restriction
    	else if (SET_ALLOW_SUSPEND.equals(method.getName()))
    	{
    		NIIPRestrictionSuspend[] ipRstrictionSusps = (NIIPRestrictionSuspend[]) args[0]; //Need some check for the paramter length to be >0 !!!!!
    		for (int i = 0; (ipRstrictionSusps != null && i < ipRstrictionSusps.length); i++)
    		{
    			if (ipRstrictionSusps[i] != null && ipRstrictionSusps[i].getHMCNum() == 0)
    			{
    				count = 2;
    				break;
    			}
    			else if (ipRstrictionSusps[i] != null && ipRstrictionSusps[i].getHMCNum() == 1)
    			{
    				if (HMCNum == 2)
    				{
    					count = 2;
    					break;
    				}
    				HMCNum = 1;
    				count = 1;
    			}
    			else if (ipRstrictionSusps[i] != null && ipRstrictionSusps[i].getHMCNum() == 2)
    			{
    				if (HMCNum == 1)
    				{
    					count = 2;
    					break;
    				}
    				HMCNum = 2;
    				count = 1;
    			}
    		}
    	}
    	//Special handling for get IP restriction options
    	else if (GET_IP_ADDRESS_RESTRICTION_OPTIONS.equals(method.getName()) || VERIFY_IP_IN_WHITE_LIST.equals(method.getName()))
    	{
    		// Here args[0] must be an Integer HMC number; 0 means both HMCs.
    		HMCNum = ((Integer)args[0]).intValue();
    		if (HMCNum == 0)
			{
				count = 2;
			}
    		else
    		{
    			count = 1;
    		}
    	}

        /* Once set we can continue to form the command */
        NICommand[] commands = new NICommand[count];
        
        if (count == 2)
        {
        	// HMCs use router address type 2 with names "HMC1" and "HMC2", unlike storage servers,
        	// which use type 1.
        	NIMessageRouterAddress destAddr = new NIMessageRouterAddress(2, "HMC1");
            commands[0] = new NICommand(method, args);
            commands[0].getAddress().setDestinationAddress(destAddr);
        	NIMessageRouterAddress destAddr1 = new NIMessageRouterAddress(2, "HMC2");
            commands[1] = new NICommand(method, args);
            commands[1].getAddress().setDestinationAddress(destAddr1);
        }
        else
        {
        	// Any count other than 2 takes this path. For example, HMCNum 2 gives the destination
        	// "HMC2".
        	destName = "HMC" + HMCNum;
        	NIMessageRouterAddress destAddr = new NIMessageRouterAddress(2, destName);
            commands[0] = new NICommand(method, args);
            commands[0].getAddress().setDestinationAddress(destAddr);
        }
        return commands;
    }
}
