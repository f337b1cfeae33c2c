/*
 * Runs in a loop on its own thread. It takes each reply from the communicator and passes it to
 * whichever NIPerformanceQuery was last registered with setQueryObj. A reply is logged and dropped
 * when no query is registered or when the query refuses it. When the channel fails, the loop
 * pauses and then reconnects; an interruption ends the loop.
 */
package com.ibm.storage.ess.ni.performance.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;

import java.io.File;

/**
 * Receives the replies to the performance thread's queries on its channel and hands each to the
 * query in progress. Performance monitoring is on unless the touch file exists.
 */
public class NIPerformanceResultMonitor implements Runnable
{
	private static final Logger logger = NILoggerFactory.getLogger(NIPerformanceResultMonitor.class);

	/**
	 * The file whose presence turns performance monitoring off.
	 */
	public static final String touchFileName = "/opt/esshmc/data/disablePerformanceMonitoring";

	/** pause before receiving again after the channel failed */
	private static final long RETRY_MILLIS = 60 * 1000L;

	private final NIMRCommandCommunicator communicator;
	/**
	 * Volatile because the performance thread sets it while run() reads it on the monitor thread.
	 */
	private volatile NIPerformanceQuery queryObj = null;

	public NIPerformanceResultMonitor(NIMRCommandCommunicator communicator)
	{
		this.communicator = communicator;
	}

	public static boolean isPerformanceMonitoringEnabled()
	{
		// The file is checked on every call, so creating or removing it takes effect without a
		// restart.
		return !new File(touchFileName).exists();
	}

	/**
	 * Registers the query the next replies belong to.
	 */
	public void setQueryObj(NIPerformanceQuery queryObj)
	{
		this.queryObj = queryObj;
	}

	public void run()
	{
		while (true)
		{
			try
			{
				NICommand reply = communicator.receive();
				// The query is read once into a local, so the null check and the call use the same
				// query even if another thread replaces it in between.
				NIPerformanceQuery query = queryObj;
				if (reply != null && (query == null || !query.receive(reply)))
				{
					logger.debug_general("Dropped reply " + reply + ": no query waits for it");
				}
			}
			catch (InterruptedException e)
			{
				logger.debug_general("NIPerformanceResultMonitor stopped");
				return;
			}
			catch (NIMessageRouterException e)
			{
				logger.error("Receiving performance query results failed: " + e.getMessage());
				try
				{
					Thread.sleep(RETRY_MILLIS);
					// Reconnects after the pause. If reconnecting fails too, the loop goes back to
					// receiving, and the next failure starts another pause.
					communicator.connect();
				}
				catch (InterruptedException ie)
				{
					// An interruption during the pause ends the loop, as the outer handler does,
					// but without logging.
					return;
				}
				catch (NIMessageRouterException ce)
				{
					logger.error("Reconnecting the performance query channel failed: " + ce.getMessage());
				}
			}
		}
	}
}
