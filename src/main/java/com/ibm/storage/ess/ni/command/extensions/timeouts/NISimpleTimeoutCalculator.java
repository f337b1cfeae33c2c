/*
 * Returns the one timeout given to its constructor for every call and every command class,
 * whatever the method or arguments.
 */
package com.ibm.storage.ess.ni.command.extensions.timeouts;

import java.lang.reflect.Method;

/**
 * The same timeout for every call.
 */
public class NISimpleTimeoutCalculator implements NITimeoutCalculator
{
	private final long timeout;

	/**
	 * @param timeout in milliseconds
	 */
	public NISimpleTimeoutCalculator(long timeout)
	{
		this.timeout = timeout;
	}

	public long calculateTimeout(Method method, Object[] args)
	{
		return timeout;
	}

	public long calculateTimeout()
	{
		return timeout;
	}
}
