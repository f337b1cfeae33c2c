/*
 * Stored in NIDirectedInvocationHandler's single table, with two fixed argument positions chosen
 * at construction.
 */
package com.ibm.storage.ess.ni.client.extensions.services;

import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.option.NIKonaOption;

/**
 * Directs a trace call to the server of the ESS found at one argument that its NIKonaOption, at
 * another argument, names.
 */
public class NIKonaDirectedNodeMethod implements NIDirectedNodeMethod
{
	private final int essIndex;

	private final int optionIndex;

	public NIKonaDirectedNodeMethod(int essIndex, int optionIndex)
	{
		this.essIndex = essIndex;
		this.optionIndex = optionIndex;
	}

	public NIMessageRouterAddress getDirectedDestination(Object[] args) throws NIParameterInvalidServerException
	{
		// The length check uses the larger position, so positions 0 and 2 need at least three
		// arguments; a null array, a short array or wrong types all give the same exception.
		if ((args == null) || (args.length <= Math.max(essIndex, optionIndex)) || !(args[essIndex] instanceof NIESSID)
				|| !(args[optionIndex] instanceof NIKonaOption))
			throw new NIParameterInvalidServerException(2, args, "An ESS ID and an option are needed");
		// An ESS ID printing as ESSA with server number 1 gives ESSA1, the same naming
		// NICSInvocationHandler uses.
		return new NIMessageRouterAddress(1, args[essIndex].toString() + ((NIKonaOption) args[optionIndex]).getServerNumber());
	}
}
