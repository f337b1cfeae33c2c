/*
 * Offers two entry points: one for service calls, given the method and arguments, and one for
 * command classes that carry no call.
 */
package com.ibm.storage.ess.ni.command.extensions.timeouts;

import java.lang.reflect.Method;

/**
 * Gives the timeout, in milliseconds, of a command: of a service method call from its method and
 * arguments, or of a command class that is not a service call.
 */
public interface NITimeoutCalculator
{
	public long calculateTimeout(Method method, Object[] args);

	public long calculateTimeout();
}
