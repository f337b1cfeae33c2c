package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.util.NIQueueConsolidator;

/**
 * Decides in which order the received commands are run: it puts them on the queue the command
 * processors take them from, and tells how many processors there are. A scheduler named in the
 * command agent's settings needs a constructor without arguments.
 */
public interface NICommandScheduler
{
	/**
	 * Queues a received command for the processors.
	 */
	public void schedule(NICommand command);

	/**
	 * @return the queue the command processors take the commands from
	 */
	public NIQueueConsolidator getQueue();

	/**
	 * @return how many command processors run the commands
	 */
	public int getNumThreads();
}
