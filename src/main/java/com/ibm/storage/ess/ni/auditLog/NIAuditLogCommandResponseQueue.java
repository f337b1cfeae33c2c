/*
 * A process-wide bounded buffer between the code that handles replies and NIAuditLogProcessor:
 * enqueue adds an NICommand, and dequeue hands the replies to the single consumer in order. The
 * one instance is created lazily under the class lock and shared by every caller.
 */
package com.ibm.storage.ess.ni.auditLog;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.util.NIQueue;

/**
 * The replies that passed through the HMC server on their way back to the client, waiting for
 * NIAuditLogProcessor to write their audit log entries. When the processor falls behind, the
 * oldest replies are dropped first.
 */
public class NIAuditLogCommandResponseQueue
{
	/**
	 * This limit and REDUCTION_PERCENT are handed to NIQueue as its size limit and reduction
	 * percent; NIQueue alone decides how it trims.
	 */
	private static final int MAX_SIZE = 10000;
	private static final double REDUCTION_PERCENT = 10.0;

	private static NIAuditLogCommandResponseQueue instance = null;

	private final NIQueue queue = new NIQueue("NIAuditLogCommandResponseQueue", MAX_SIZE, REDUCTION_PERCENT);

	private NIAuditLogCommandResponseQueue()
	{
	}

	/**
	 * Synchronized, so two threads that call it for the first time at once cannot build two
	 * queues.
	 */
	public static synchronized NIAuditLogCommandResponseQueue getInstance()
	{
		if (instance == null)
		{
			instance = new NIAuditLogCommandResponseQueue();
		}
		return instance;
	}

	/**
	 * Queues a reply for auditing.
	 */
	public void enqueue(NICommand reply)
	{
		queue.enqueue(reply);
	}

	/**
	 * Removes the oldest reply, waiting until there is one.
	 */
	public NICommand dequeue() throws InterruptedException
	{
		// The cast holds because enqueue is the only way into the private queue, and it accepts
		// only NICommand.
		return (NICommand) queue.dequeue();
	}
}
