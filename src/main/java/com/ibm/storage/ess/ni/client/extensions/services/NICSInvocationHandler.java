/*
 * Turns each copy services call into two linked NICopyServicesCommand objects, one per server of
 * the ESS that NICSAddresser locates in the arguments; everything after building the commands
 * comes from NISFIServiceInvocationHandler.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICopyServicesCommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.lang.reflect.Method;

/**
 * Invocation handler of the copy services: each call goes to both servers of the ESS its
 * arguments name (found by NICSAddresser), as a pair of peer commands, and the two answers are
 * combined.
 */
public class NICSInvocationHandler extends NISFIServiceInvocationHandler
{
	public NICSInvocationHandler(NIReliableCommunicationsClient rcc)
	{
		super(rcc);
	}

	protected NICommand[] getCommands(Method method, Object[] args, Class[] parameterTypes) throws NIParameterInvalidServerException
	{
		NIAddressInfo addrInfo = NICSAddresser.findAddressInfo(args);
		String serverName = getServerName(args, addrInfo);
		// The destination is the ESS name with the loop counter appended, so an ESS named ESSA
		// gives ESSA0 and ESSA1.
		NICopyServicesCommand[] commands = new NICopyServicesCommand[2];
		for (int cnt = 0; cnt < commands.length; cnt++)
		{
			commands[cnt] = new NICopyServicesCommand(method, args, addrInfo);
			commands[cnt].getAddress().setDestinationAddress(new NIMessageRouterAddress(1, serverName + cnt));
		}
		// Linking waits until both commands exist, since each needs the other's ID.
		commands[0].setPeerID(commands[1].getID());
		commands[1].setPeerID(commands[0].getID());
		return commands;
	}

	/**
	 * The ESS name of the argument the address info points at.
	 */
	private String getServerName(Object[] args, NIAddressInfo addrInfo) throws NIParameterInvalidServerException
	{
		if (addrInfo.elementNumber < 0)
			throw new NIParameterInvalidServerException(2, args, "No argument names the ESS");
		Object element = args[addrInfo.elementNumber];
		try
		{
			// An empty array or a null element fails inside the try and ends as the parameter
			// exception below.
			if (addrInfo.list)
				element = ((Object[]) element)[0];
			// A pair yields its target only when the target flag is set, else its source; a
			// resource yields its ID, and only then is the ESS read.
			if (addrInfo.pair)
				element = addrInfo.target ? ((NIResourceIDPair) element).getTarget() : ((NIResourceIDPair) element).getSource();
			else if (addrInfo.resource)
				element = ((NIResource) element).getID();
			return ((NIResourceID) element).getESS().toString();
		}
		catch (Exception e)
		{
			// Any failure while unwrapping is reported against the original argument, not the part
			// being unwrapped.
			throw new NIParameterInvalidServerException(2, args[addrInfo.elementNumber]);
		}
	}
}
