/*
 * Bounded FIFO queue guarded by the object's monitor: enqueue appends and notifies, and dequeue
 * waits while the queue is empty, then takes the head.
 */
package com.ibm.storage.ess.ni.util;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.LinkedList;

/**
 * Named in-memory FIFO queue shared by threads. dequeue waits for an element. When an enqueue
 * finds the queue full, the oldest elements are dropped first: the given percentage of the
 * maximum size, at least one.
 */
public class NIQueue {
	private static final Logger logger = NILoggerFactory.getLogger(NIQueue.class);

	private final String name;
	private final int maxSize;
	private final double reductionPercent;
	private final LinkedList elements = new LinkedList();

	public NIQueue(String name, int maxSize, double reductionPercent) {
		this.name = name;
		this.maxSize = maxSize;
		this.reductionPercent = reductionPercent;
	}

	/**
	 * Appends an element and wakes a waiting dequeue.
	 */
	public synchronized void enqueue(Object element) {
		// A maxSize of 0 or less never drops anything. Example: maxSize 100 with reductionPercent
		// 25 drops 25 elements, while 1000 with 0.05 drops max(1, 0) = 1.
		if (maxSize > 0 && elements.size() >= maxSize) {
			int drop = Math.max(1, (int) (maxSize * reductionPercent / 100.0));
			drop = Math.min(drop, elements.size());
			logger.warning("Queue " + name + " full (" + elements.size() + "), dropping the " + drop
					+ " oldest elements");
			for (int i = 0; i < drop; i++) {
				elements.removeFirst();
			}
		}
		elements.addLast(element);
		notifyAll();
	}

	/**
	 * Removes and returns the oldest element, waiting until there is one.
	 */
	public synchronized Object dequeue() throws InterruptedException {
		// This is a loop rather than an if, because after the wake-up another dequeue may have
		// taken the element first.
		while (elements.isEmpty()) {
			wait();
		}
		return elements.removeFirst();
	}
}
