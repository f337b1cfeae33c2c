/*
 * Tracks one deadline across several waits: each getTimeLeft subtracts the time since the start
 * from the timeout.
 */
package com.ibm.storage.ess.ni.util;

/**
 * Tells how much of a timeout is left. A timeout of 0 or less means no limit.
 */
public class NITimeoutRecorder
{
	private final long timeout;

	/**
	 * A value of 0 means the clock has not started yet, and the next getTimeLeft starts it.
	 */
	private long startTime = 0;

	/**
	 * @param timeout in milliseconds; 0 or less for no limit
	 * @param startNow true to start the clock now, false to start it at the first getTimeLeft
	 */
	public NITimeoutRecorder(long timeout, boolean startNow)
	{
		this.timeout = timeout;
		if (startNow)
		{
			startTime = System.currentTimeMillis();
		}
	}

	/**
	 * @return the milliseconds left; negative once the timeout has passed; Long.MAX_VALUE without a
	 *         limit
	 */
	public synchronized long getTimeLeft()
	{
		if (timeout <= 0)
		{
			return Long.MAX_VALUE;
		}
		if (startTime == 0)
		{
			startTime = System.currentTimeMillis();
		}
		// Example: 5000 ms with 2000 ms passed gives 3000.
		return timeout - (System.currentTimeMillis() - startTime);
	}
}
