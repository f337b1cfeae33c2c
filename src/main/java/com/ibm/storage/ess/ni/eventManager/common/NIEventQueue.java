/*
 * Fixes the capacity and the reduction step of the event server's queue. All queueing behaviour
 * comes from NIQueue.
 */
package com.ibm.storage.ess.ni.eventManager.common;

import com.ibm.storage.ess.ni.util.NIQueue;

/**
 * Named queue of events between the threads that produce them and the one that handles them.
 * When full, the oldest events are dropped first.
 */
public class NIEventQueue extends NIQueue
{
	/**
	 * Capacity handed to NIQueue.
	 */
	private static final int QUEUE_SIZE = 500;
	/**
	 * Passed to NIQueue as a percentage; 5 percent of the 500 capacity is 25 events.
	 */
	private static final double QUEUE_REDUCTION_PCT = 5;

	public NIEventQueue(String name)
	{
		super(name, QUEUE_SIZE, QUEUE_REDUCTION_PCT);
	}
}
