package com.ibm.storage.ess.ni.command.extensions.timeouts;

import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Returns a per-token timeout when one was set for the call's connection token, otherwise the
 * overall timeout.
 */
public class NIFastCCWTimeoutCalculator implements NITimeoutCalculator, NITimeoutConstants
{
	private HashMap<String, Long> timeoutMap = new HashMap<String, Long>();
	private long overallTimeout;

	public NIFastCCWTimeoutCalculator(long overallTimeout)
	{
		this.overallTimeout = overallTimeout;
	}

	public void removeTimeout(String token)
	{
		timeoutMap.remove(token);
	}

	public void setOverallTimeout(long overallTimeout)
	{
		if(this.overallTimeout != overallTimeout)
			this.overallTimeout = overallTimeout;
	}

	public void setTimeout(String token, long timeout)
	{
		timeoutMap.put(token, new Long(timeout));
	}

	/**
	 * Calculates the timeout for Fast CCW methods.
	 *
	 * Note: The first parameter of these methods is the token.  This is a bit of a hack, but the only
	 *       other choice was to create NICompositeTimeoutCalculator and build a better mousetrap.
	 */
	@Override
	public long calculateTimeout(Method method, Object[] args)
	{
		// args[0], when there is one, must be an NIClientConnectionToken or null. The map key is
		// token.toString(), so setTimeout must be given that same string.
		NIClientConnectionToken token = (args == null || args.length == 0) ? null : (NIClientConnectionToken)args[0];
		if(token != null)
		{
			String keyToken = token.toString();
			if(timeoutMap.containsKey(keyToken))
			{
				return timeoutMap.get(keyToken).longValue();
			}
		}

		// No token map did not contain the token or token was null
		return overallTimeout;
	}

	@Override
	public long calculateTimeout()
	{
		return overallTimeout;
	}
}
