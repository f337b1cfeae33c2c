/*
 * Bounded command queue between the threads that hand in commands and the processors that take
 * them. enqueue adds under the object's lock and notifies, and dequeue waits until there is an
 * element. Dropped elements are collected while the lock is held and answered only after it is
 * released.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The queue of the commands waiting for a command processor, first in first out. It holds at most
 * maxQueueSize commands: when a command comes to a full queue, the queue is first reduced by
 * dropping its oldest commands, the fraction reductionPercent of maxQueueSize (.25 drops a
 * quarter; at least one). Their
 * senders have waited longest and are the likeliest to have given up. Each dropped command is
 * answered with an NIUnavailableServerException, so its sender may send it again.
 */
public class NIQueueConsolidator
{
	private static final Logger logger = NILoggerFactory.getLogger(NIQueueConsolidator.class);

	private final LinkedList<Object> queue = new LinkedList<Object>();

	private final int maxQueueSize;

	private final int reductionCount;

	/**
	 * @param maxQueueSize the most commands the queue holds
	 * @param reductionPercent the fraction of maxQueueSize dropped when the queue is full
	 */
	public NIQueueConsolidator(int maxQueueSize, double reductionPercent)
	{
		// A size below 1 is raised to 1, so a full queue always has something to drop.
		this.maxQueueSize = Math.max(1, maxQueueSize);
		// reductionPercent is a fraction and is rounded up: 10 and .25 give ceil(2.5) = 3
		// commands, and 0 or less still gives 1.
		this.reductionCount = Math.max(1, (int) Math.ceil(this.maxQueueSize * reductionPercent));
	}

	/**
	 * Adds an element at the end, reducing the queue first when it is full.
	 */
	public void enqueue(Object element)
	{
		List<Object> dropped = new ArrayList<Object>();
		synchronized (this)
		{
			if (queue.size() >= maxQueueSize)
			{
				for (int i = 0; i < reductionCount && !queue.isEmpty(); i++)
				{
					dropped.add(queue.removeFirst());
				}
				logger.warning("Command queue full (" + maxQueueSize + "), " + dropped.size() + " oldest commands dropped");
			}
			queue.addLast(element);
			notifyAll();
		}
		// Callbacks run outside the lock, so a slow sender does not hold up enqueue or dequeue.
		// Dropped elements that are not NICommand get no answer.
		for (Object o : dropped)
		{
			if (o instanceof NICommand)
			{
				try
				{
					((NICommand) o).callback(new NIUnavailableServerException(6, "Command agent busy: the command was dropped from the full command queue."));
				}
				catch (Exception e)
				{
					// A failing callback is only logged, so the other dropped commands are still
					// answered; the new element is already queued.
					logger.throwable(e);
				}
			}
		}
	}

	/**
	 * Takes the oldest element, waiting for one.
	 * 
	 * @throws InterruptedException when the waiting thread is interrupted
	 */
	public synchronized Object dequeue() throws InterruptedException
	{
		while (queue.isEmpty())
		{
			wait();
		}
		return queue.removeFirst();
	}
}
