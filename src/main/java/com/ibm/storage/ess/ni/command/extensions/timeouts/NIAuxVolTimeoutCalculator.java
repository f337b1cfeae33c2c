/*
 * Scales the timeout with the number of auxiliary volumes requested.
 */
package com.ibm.storage.ess.ni.command.extensions.timeouts;

import java.lang.reflect.Method;

/**
 * Timeout of createAuxVolumes: the default command timeout for each auxiliary volume of the array
 * in the first argument, at least once and at most MAX_COMMAND_TIMEOUT.
 */
public class NIAuxVolTimeoutCalculator implements NITimeoutCalculator, NITimeoutConstants
{
	public long calculateTimeout(Method method, Object[] args)
	{
		int count = 1;
		if (args != null && args.length > 0 && args[0] instanceof Object[])
		{
			// An empty array still counts as one: for example, 3 volumes give three default
			// timeouts and 0 give one.
			count = Math.max(1, ((Object[]) args[0]).length);
		}
		return Math.min(count * DEFAULT_COMMAND_TIMEOUT, MAX_COMMAND_TIMEOUT);
	}

	public long calculateTimeout()
	{
		return DEFAULT_COMMAND_TIMEOUT;
	}
}
