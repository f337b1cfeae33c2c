/*
 * Runs one remote service call, chosen by interface and method name, against the storage nodes of
 * an ESS and collects the flattened return values. query() decides which nodes to ask. send()
 * builds one NICommand per node, sends it, and waits on this object until every reply is in or the
 * longest command timeout has passed. receive() runs on the monitor's thread and records replies,
 * so pending and replies are shared between two threads and are only touched under this object's
 * lock. A reply that arrives after send() gave up finds its ID gone from pending and is refused.
 */
package com.ibm.storage.ess.ni.performance.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One query of the performance thread to the storage nodes of an ESS (named by the ESS followed by
 * 0 or 1, channel 1). The command is sent through the thread's communicator; the replies come back
 * through NIPerformanceResultMonitor, which hands them to the query registered with it. A counter
 * query goes to both nodes and returns what both report; a configuration query asks node 0 and
 * asks node 1 only when node 0 gives no successful answer.
 */
public abstract class NIPerformanceQuery
{
	private static final Logger logger = NILoggerFactory.getLogger(NIPerformanceQuery.class);

	protected final NIMRCommandCommunicator communicator;
	protected final NIESSID essID;

	private final Class service;
	private final String methodName;
	private final Class[] parameterTypes;
	private final Object[] arguments;
	/**
	 * When true, both nodes are asked at once and their results are merged; when false, node 0 is
	 * tried first.
	 */
	private final boolean bothNodes;

	/** IDs of the commands still waiting for their reply */
	private final Set<NICommandID> pending = new HashSet<NICommandID>();
	/**
	 * Holds the replies taken by receive() during the current send(). It is cleared when each send
	 * starts, so replies from an earlier round never mix in.
	 */
	private final List<NICommand> replies = new ArrayList<NICommand>();

	protected NIPerformanceQuery(NIMRCommandCommunicator communicator, NIESSID essID, Class service,
			String methodName, Class[] parameterTypes, Object[] arguments, boolean bothNodes)
	{
		this.communicator = communicator;
		this.essID = essID;
		this.service = service;
		this.methodName = methodName;
		this.parameterTypes = parameterTypes;
		this.arguments = arguments;
		this.bothNodes = bothNodes;
	}

	/**
	 * Sends the query and waits for the replies (at most the command's timeout).
	 * 
	 * @return the results: the return values of the replies, arrays flattened; empty when no node
	 *         answered
	 */
	public List query()
	{
		if (bothNodes)
		{
			return send(new int[] { 0, 1 });
		}
		// If node 0 fails, node 1's list is kept only when it succeeds or when node 0 returned
		// nothing. Example: node 0 returns a failed NIResult and node 1 returns nothing; node 0's
		// list is kept, so the caller still sees the failure.
		List results = send(new int[] { 0 });
		if (!isSuccessful(results))
		{
			List other = send(new int[] { 1 });
			if (isSuccessful(other) || results.isEmpty())
			{
				results = other;
			}
		}
		return results;
	}

	private static boolean isSuccessful(List results)
	{
		// Only the first element is judged. A value that is not an NIResult counts as success, and
		// an empty list never does.
		return !results.isEmpty() && (!(results.get(0) instanceof NIResult) || ((NIResult) results.get(0)).isSuccessful());
	}

	/**
	 * Synchronized because wait() needs the lock. wait() releases the lock while it sleeps, which
	 * lets receive() enter and record replies.
	 */
	private synchronized List send(int[] nodes)
	{
		Method method;
		try
		{
			// The method is looked up anew on every call. If it is missing, the error is logged
			// and an empty list is returned, which query() treats as no answer.
			method = service.getMethod(methodName, parameterTypes);
		}
		catch (NoSuchMethodException e)
		{
			logger.throwable(e);
			return new ArrayList();
		}
		pending.clear();
		replies.clear();
		// The wait uses the largest timeout among the commands sent, so two nodes share one
		// deadline instead of being waited for one after the other.
		long timeout = 0;
		for (int i = 0; i < nodes.length; i++)
		{
			NICommand command = new NICommand(method, arguments);
			command.getAddress().setDestinationAddress(new NIMessageRouterAddress(1, essID.toString() + nodes[i]));
			timeout = Math.max(timeout, command.getTimeout());
			// The ID is registered before sending and removed again when the send fails. pending
			// therefore holds exactly the commands that may still be answered, and a failed send
			// is never waited for.
			pending.add(command.getID());
			if (!communicator.send(command))
			{
				pending.remove(command.getID());
			}
		}
		// The deadline is fixed once, and left is recomputed after each wakeup, so partial or
		// spurious notifications never stretch the total wait. With a timeout of 0, or when every
		// send failed, the loop does not wait at all.
		long end = System.currentTimeMillis() + timeout;
		try
		{
			for (long left = timeout; !pending.isEmpty() && left > 0; left = end - System.currentTimeMillis())
			{
				wait(left);
			}
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is restored, and the method goes on with whatever replies have
			// already arrived.
			Thread.currentThread().interrupt();
		}
		if (!pending.isEmpty())
		{
			logger.warning(methodName + " of " + essID + ": " + pending.size() + " node(s) did not answer");
			// Clearing pending makes any later reply to this round fail in receive(), so the
			// monitor drops it.
			pending.clear();
		}
		List results = new ArrayList();
		for (NICommand reply : replies)
		{
			try
			{
				// A reply that carries an exception is logged together with the node it came from
				// and adds nothing. The other node's results are still returned.
				reply.checkException();
				addResult(results, reply.retrieveResponseData());
			}
			catch (Exception e)
			{
				logger.error(methodName + " of " + essID + " failed on " + reply.getAddress().getReturnAddress()
						+ ": " + e);
			}
		}
		return results;
	}

	private static void addResult(List results, Object data)
	{
		// Nested arrays are flattened depth first and null elements are skipped. Example: [[a, b],
		// null, c] gives a, b, c.
		if (data instanceof Object[])
		{
			Object[] elements = (Object[]) data;
			for (int i = 0; i < elements.length; i++)
			{
				addResult(results, elements[i]);
			}
		}
		else if (data != null)
		{
			results.add(data);
		}
	}

	/**
	 * Takes a reply delivered to the performance thread's channel.
	 * 
	 * @return false when the reply does not answer this query (it came too late)
	 */
	synchronized boolean receive(NICommand reply)
	{
		// Only IDs that are still pending are accepted, which also refuses a second delivery of
		// the same reply.
		if (!pending.remove(reply.getID()))
		{
			return false;
		}
		replies.add(reply);
		// Wakes send(), which then checks again whether anything is pending and how much time is
		// left.
		notifyAll();
		return true;
	}
}
