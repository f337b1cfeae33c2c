/*
 * Holds the two routing addresses of a command. NICommand.respond swaps them in place to send the
 * reply, and toString prints both for traces.
 */
package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.io.Serializable;

/**
 * Where a command goes (destination) and where its reply is sent (return address). A reply
 * travels with the two swapped.
 */
public class NICommandAddress implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null until the sender sets it; after the swap, it is where the reply goes.
	 */
	private NIMessageRouterAddress destinationAddress = null;

	private NIMessageRouterAddress returnAddress = null;

	public NIMessageRouterAddress getDestinationAddress()
	{
		return destinationAddress;
	}

	public void setDestinationAddress(NIMessageRouterAddress destinationAddress)
	{
		this.destinationAddress = destinationAddress;
	}

	public NIMessageRouterAddress getReturnAddress()
	{
		return returnAddress;
	}

	public void setReturnAddress(NIMessageRouterAddress returnAddress)
	{
		this.returnAddress = returnAddress;
	}

	/**
	 * Printed in the traces of the agents that send commands.
	 */
	public String toString()
	{
		// Unset addresses print as null.
		return "to " + destinationAddress + " reply to " + returnAddress;
	}
}
