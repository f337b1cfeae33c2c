/*
 * Keeps a fixed pool of command processor threads alive for one scheduler's queue. startProcessors
 * fills the processors array and starts a daemon watcher. The watcher and the processors' own
 * callbacks (processorEnded, uncaughtException) all go through synchronized methods, so two
 * replacements of the same slot never overlap. The running flag gates every replacement: once
 * stopProcessors clears it, processors that end or hang are no longer replaced. Processors report
 * each finished command through updateProcessorComplete, which only counts and traces it.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * The thread group of the command processors of a command agent: one processor per scheduler
 * thread, all taking commands from the scheduler's queue. A watcher thread looks every
 * CHECK_INTERVAL for hung processors: a processor that has run its command longer than the
 * command's timeout is cancelled (the command is answered with a timeout) and replaced by a clone.
 * A processor that ends while the monitor runs is replaced too.
 */
public class NICommandProcessorMonitor extends ThreadGroup
{
	private static final Logger logger = NILoggerFactory.getLogger(NICommandProcessorMonitor.class);

	/**
	 * Hang detection lags by up to this much: with a 20000 ms command timeout, a command stuck at
	 * 20001 ms is caught at the next check, at most about 5 s later.
	 */
	private static final long CHECK_INTERVAL = 5000L;

	private final NICommandScheduler scheduler;

	private final NIServicesInterface services;

	private final NIResponseInterface response;

	private final NICommandProcessor[] processors;

	private volatile boolean running = false;

	private Thread watcher = null;

	/**
	 * Guarded by this object's lock; counts the commands reported by all processors, replaced ones
	 * included.
	 */
	private long completed = 0;

	public NICommandProcessorMonitor(NICommandScheduler scheduler, NIServicesInterface services, NIResponseInterface response)
	{
		super("NICommandProcessors");
		this.scheduler = scheduler;
		this.services = services;
		this.response = response;
		// A scheduler reporting zero or fewer threads still gets one processor, so its queue is
		// always drained.
		this.processors = new NICommandProcessor[Math.max(1, scheduler.getNumThreads())];
	}

	/**
	 * Starts the processors and the watcher.
	 */
	public synchronized void startProcessors()
	{
		// A second call while running would start a second set of threads into the same slots; it
		// is ignored instead.
		if (running)
		{
			return;
		}
		running = true;
		for (int i = 0; i < processors.length; i++)
		{
			processors[i] = new NICommandProcessor(scheduler.getQueue(), services, response, this, i);
			processors[i].start();
		}
		watcher = new Thread("NICommandProcessorWatcher")
		{
			public void run()
			{
				while (running)
				{
					try
					{
						Thread.sleep(CHECK_INTERVAL);
						checkProcessors();
					}
					catch (InterruptedException e)
					{
						// An interrupt from stopProcessors comes after running was cleared, so the
						// loop ends; any other interrupt just starts the next wait.
						logger.debug_general("processor watcher interrupted");
					}
				}
			}
		};
		// A daemon watcher never keeps the JVM alive on its own.
		watcher.setDaemon(true);
		watcher.start();
		logger.debug_general(processors.length + " command processors started");
	}

	/**
	 * Cancels and replaces each processor that has run its command longer than its timeout.
	 */
	private synchronized void checkProcessors()
	{
		for (int i = 0; running && i < processors.length; i++)
		{
			NICommandProcessor processor = processors[i];
			NICommand command = processor.getCommand();
			long time = processor.getCurrentProcessingTime();
			// Example: a timeout of 30000 with 31000 ms spent means cancelled; a timeout of 0 or
			// less means never cancelled, however long the command runs.
			if (command != null && command.getTimeout() > 0 && time > command.getTimeout())
			{
				logger.warning("CP#" + i + " hung for " + time + " ms on " + command + ", replaced");
				// The slot is refilled before the cancelled thread ends, so its later
				// processorEnded call finds another thread in the slot and does not replace it a
				// second time.
				processor.cancel();
				replace(i);
			}
		}
	}

	private void replace(int number)
	{
		// The clone takes over the slot number; the old thread is no longer held by the array.
		processors[number] = (NICommandProcessor) processors[number].clone();
		processors[number].start();
	}

	/**
	 * Stops the watcher and the processors; each processor finishes the command it runs.
	 */
	public void stopProcessors()
	{
		NICommandProcessor[] current;
		// Only the flag change and the snapshot are locked: stopRunning can block (it throws
		// InterruptedException), and processors finishing meanwhile must still enter the
		// synchronized updateProcessorComplete and processorEnded.
		synchronized (this)
		{
			if (!running)
			{
				return;
			}
			// Cleared before the processors are stopped, so the processorEnded calls they make
			// while ending start no replacements.
			running = false;
			watcher.interrupt();
			current = processors.clone();
		}
		for (int i = 0; i < current.length; i++)
		{
			try
			{
				current[i].stopRunning();
			}
			catch (InterruptedException e)
			{
				logger.warning("interrupted while stopping CP#" + i);
			}
		}
		logger.debug_general("command processors stopped after " + completed + " commands");
	}

	/**
	 * Told by a processor when it has finished a command.
	 */
	public synchronized void updateProcessorComplete(int number, NICommand command)
	{
		completed++;
		logger.debug_detailed("CP#" + number + " completed " + command.getID());
	}

	/**
	 * Told by a processor when its loop ends; one that ends while the monitor runs (and was not
	 * replaced already) is replaced.
	 */
	public synchronized void processorEnded(int number)
	{
		logger.debug_general("CP#" + number + " ended");
		// The identity check skips a processor that checkProcessors has already replaced;
		// uncaughtException runs on the dying thread itself, so there the check matches and the
		// slot is refilled.
		if (running && processors[number] == Thread.currentThread())
		{
			replace(number);
		}
	}

	/**
	 * A processor killed by an error is replaced.
	 */
	public void uncaughtException(Thread t, Throwable e)
	{
		logger.error("Uncaught error in " + t.getName());
		logger.throwable(e);
		// Only processors carry a slot number; any other thread of the group is just logged.
		if (t instanceof NICommandProcessor)
		{
			processorEnded(((NICommandProcessor) t).getNumber());
		}
	}
}
