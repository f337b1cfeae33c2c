/*
 * Chooses per call between one command built here and the set the configuration handler builds, by
 * looking the Method up in two tables given at construction; answers of either kind are combined
 * by the configuration handler.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.communication.extensions.reliable.NIReliableCommunicationsClient;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Invocation handler for calls that go to one storage server of an ESS rather than both. A method
 * in the single table goes to one server: where its NIDirectedNodeMethod says, or, when the entry
 * is the Method itself, to the first server of the ESS its arguments name. Methods in the dual
 * table, and all others, go to both servers as the configuration handler sends them, and their
 * answers are combined.
 */
public class NIDirectedInvocationHandler extends NIInvocationHandler
{
	/**
	 * Keyed by Method: an NIDirectedNodeMethod value computes the one destination, while any other
	 * non-null value keeps only the configuration handler's first command.
	 */
	private final Hashtable singleDirectedNodeMethods;

	/**
	 * Consulted only for methods with a non-directed entry in the single table; a method listed
	 * only here goes the same way as one in neither table.
	 */
	private final Hashtable dualDirectedNodeMethods;

	private final NIConfigInvocationHandler configHandler;

	public NIDirectedInvocationHandler(NIReliableCommunicationsClient rcc, Hashtable singleDirectedNodeMethods,
			Hashtable dualDirectedNodeMethods, NIConfigInvocationHandler configHandler)
	{
		super(rcc);
		this.singleDirectedNodeMethods = singleDirectedNodeMethods;
		this.dualDirectedNodeMethods = dualDirectedNodeMethods;
		this.configHandler = configHandler;
	}

	protected NICommand[] getCommands(Method method, Object[] args, Class[] parameterTypes) throws NIParameterInvalidServerException
	{
		Object single = singleDirectedNodeMethods.get(method);
		if (single instanceof NIDirectedNodeMethod)
		{
			NICommand[] commands = { new NICommand(method, args) };
			// A parameter exception from the destination lookup propagates before any command is
			// returned.
			commands[0].getAddress().setDestinationAddress(((NIDirectedNodeMethod) single).getDirectedDestination(args));
			return commands;
		}
		NICommand[] commands = configHandler.getCommands(method, args, parameterTypes);
		// The first command stands alone, with its peer ID cleared because its peer is not sent.
		if ((single != null) && !dualDirectedNodeMethods.containsKey(method))
		{
			commands[0].setPeerID(null);
			return new NICommand[] { commands[0] };
		}
		return commands;
	}

	protected Object processResults(NICommand[] commands) throws Exception
	{
		return configHandler.processResults(commands);
	}
}
