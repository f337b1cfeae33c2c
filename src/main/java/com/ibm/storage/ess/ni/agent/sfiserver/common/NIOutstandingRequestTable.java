/*
 * Matches replies to waiting requests and settles each request's escrow once.
 * storeOutstandingRequest files the request under its ID and arms a timer; processResponse feeds
 * replies to the request's builder and, when the results are complete, removes the entry and
 * deposits them. Whichever of completion, a build failure or the timer removes the entry first
 * settles the escrow, and the others then find nothing. The map is guarded by its own monitor and
 * each builder by its Request's monitor, so a reply and a timeout never touch one builder at the
 * same time.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.common;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.exception.NITimeoutServerException;
import com.ibm.storage.ess.ni.iou.NIEscrow;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The requests sent to the storage driver whose replies are still awaited, by request (tag) ID.
 * Each reply message goes to the builder of its request; once the builder has all replies its
 * results settle the request's escrow. A request not complete within its timeout settles its
 * escrow with the results built so far, or with a timeout when there are none.
 */
public class NIOutstandingRequestTable
{
	private static final Logger logger = NILoggerFactory.getLogger(NIOutstandingRequestTable.class);

	private static final NIOutstandingRequestTable instance = new NIOutstandingRequestTable();

	/**
	 * Maps tag ID to request; every access locks on this map, including the one in NIRequestID.
	 */
	private final Map<Integer, Request> table = new HashMap<Integer, Request>();
	private final NIRequestID requestID = new NIRequestID();
	/**
	 * A single daemon timer thread runs every timeout task in turn.
	 */
	private final Timer timer = new Timer("NIOutstandingRequestTable timeouts", true);

	private NIOutstandingRequestTable()
	{
	}

	public static NIOutstandingRequestTable getInstance()
	{
		return instance;
	}

	public NIRequestID getNIRequestID()
	{
		return requestID;
	}

	/**
	 * Registers a request before its first message is sent.
	 *
	 * @param timeout milliseconds to wait for all its replies
	 */
	public void storeOutstandingRequest(final Integer id, NIEscrow escrow, NIResultsBuilder builder, long timeout)
	{
		Request request = new Request(escrow, builder);
		// The task removes the entry itself. If the last reply has already removed it, remove
		// gives null and the timeout does nothing.
		request.timeoutTask = new TimerTask()
		{
			@Override
			public void run()
			{
				Request timedOut = remove(id);
				if (timedOut != null)
				{
					logger.error("CPSSDD >>>> Request " + id + " timed out before all replies arrived");
					Object partial;
					// Locked so that a reply being built on another thread is not read half done.
					synchronized (timedOut)
					{
						partial = timedOut.builder.getResults();
					}
					// Partial results are delivered as results. For NIConfigResultsBuilder they
					// are never null: resources without replies get failed results carrying the
					// timeout code.
					if (partial != null)
					{
						timedOut.escrow.deposit(partial);
					}
					else
					{
						timedOut.escrow.breach(new NITimeoutServerException(2, "No reply from the storage driver to request " + id));
					}
				}
			}
		};
		// The entry is filed before the task is scheduled, so the task finds it when it runs.
		synchronized (table)
		{
			table.put(id, request);
		}
		timer.schedule(request.timeoutTask, timeout);
	}

	/**
	 * Gives a reply message to the builder of its request.
	 */
	public void processResponse(NIResponseData response)
	{
		Integer id = Integer.valueOf(response.getPaIoctlTagID());
		Request request;
		synchronized (table)
		{
			// Only the lookup holds the table lock; building holds the request's lock instead, so
			// the table is not held during builder work.
			request = table.get(id);
		}
		if (request == null)
		{
			logger.warning("CPSSDD >>>> Reply for request " + id + ", which is not outstanding; dropped");
			return;
		}
		Object results;
		synchronized (request)
		{
			try
			{
				request.builder.buildResults(response);
				if (!request.builder.resultsComplete())
				{
					// While results are incomplete, the entry and its timer stay in place for the
					// next reply.
					return;
				}
				results = request.builder.getResults();
			}
			catch (RuntimeException e)
			{
				logger.error("CPSSDD >>>> Reply for request " + id + " could not be read");
				logger.throwable(e);
				// A builder failure ends the request: the entry is removed, its timer is
				// cancelled, and the escrow is breached with the exception.
				remove(id);
				request.escrow.breach(e);
				return;
			}
		}
		// The entry is removed only after the build. If a timeout fired in the meantime it has
		// already settled the escrow, and the deposit is skipped.
		if (remove(id) != null)
		{
			request.escrow.deposit(results);
		}
	}

	private Request remove(Integer id)
	{
		Request request;
		synchronized (table)
		{
			request = table.remove(id);
		}
		if (request != null)
		{
			// Cancelling the timer keeps a settled request from timing out later.
			request.timeoutTask.cancel();
		}
		return request;
	}

	/**
	 * Hands out request IDs: positive, and none that is outstanding.
	 */
	public class NIRequestID
	{
		private int last = 0;

		public Integer generateRequestID()
		{
			// Holding the table lock keeps the containsKey check consistent with storing and
			// removing entries.
			synchronized (table)
			{
				do
				{
					// Wraps from Integer.MAX_VALUE to 1, never to 0 or a negative value. For
					// example, with last at MAX_VALUE and ID 1 still outstanding, the next ID is
					// 2.
					last = (last == Integer.MAX_VALUE) ? 1 : last + 1;
				}
				while (table.containsKey(Integer.valueOf(last)));
				return Integer.valueOf(last);
			}
		}
	}

	private static class Request
	{
		final NIEscrow escrow;
		final NIResultsBuilder builder;
		/**
		 * Set right after construction and before the entry is filed, so remove always finds a
		 * task to cancel.
		 */
		TimerTask timeoutTask;

		Request(NIEscrow escrow, NIResultsBuilder builder)
		{
			this.escrow = escrow;
			this.builder = builder;
		}
	}
}
