/*
 * Pairs a processor count with one NIQueueConsolidator. schedule only enqueues, and the
 * processors, sized from getNumThreads, take from the same queue that getQueue returns.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.util.NIQueueConsolidator;

/**
 * Runs the commands in the order they came, on a bounded queue.
 */
public class NIDefaultCommandScheduler implements NICommandScheduler
{
	/**
	 * Not checked here; NICommandProcessorMonitor raises values below one to one.
	 */
	private final int numThreads;

	private final NIQueueConsolidator queue;

	/**
	 * With 16 processors and a queue of 1024 commands reduced by 0.25 percent when full.
	 */
	public NIDefaultCommandScheduler()
	{
		this(16, 1024, .25);
	}

	/**
	 * @param numThreads how many command processors run the commands
	 * @param maxQueueSize the most commands waiting
	 * @param queueReductionPercent the percentage of maxQueueSize dropped when the queue is full
	 */
	public NIDefaultCommandScheduler(int numThreads, int maxQueueSize, double queueReductionPercent)
	{
		this.numThreads = numThreads;
		this.queue = new NIQueueConsolidator(maxQueueSize, queueReductionPercent);
	}

	public void schedule(NICommand command)
	{
		// Any bounding or dropping on a full queue happens inside NIQueueConsolidator.enqueue;
		// this class adds none.
		queue.enqueue(command);
	}

	public NIQueueConsolidator getQueue()
	{
		return queue;
	}

	public int getNumThreads()
	{
		return numThreads;
	}
}
