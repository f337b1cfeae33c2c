/*
 * Runs one loop that blocks in the communicator's receive and routes each command by three cases:
 * a peer manager is present, a reply comes without one, or a request comes without one. Errors
 * never end the loop; only shutdown does, by clearing running before it interrupts. Requests are
 * given the communicator as their response interface when it can send commands.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

/**
 * The thread that takes the commands addressed to a command agent from its communicator and hands
 * them to the scheduler, or to the peer command manager of a peer-aware agent. A reply that comes
 * to an agent without a peer command manager is dropped, never run.
 */
public class NICommandReceiver extends Thread
{
	private static final Logger logger = NILoggerFactory.getLogger(NICommandReceiver.class);

	/**
	 * Pause after a failed receive, so that a closed channel does not keep the thread busy.
	 */
	private static final long ERROR_PAUSE = 1000L;

	private final NICommandScheduler scheduler;

	private final NICommandCommunicator communicator;

	private final NIPeerCommandManager peerCommandManager;

	private volatile boolean running = false;

	public NICommandReceiver(NICommandScheduler scheduler, NICommandCommunicator communicator)
	{
		this(scheduler, communicator, null);
	}

	public NICommandReceiver(NICommandScheduler scheduler, NICommandCommunicator communicator, NIPeerCommandManager peerCommandManager)
	{
		super("NICommandReceiver");
		this.scheduler = scheduler;
		this.communicator = communicator;
		this.peerCommandManager = peerCommandManager;
		// Daemon, so a receiver still blocked in receive never keeps the JVM alive.
		setDaemon(true);
	}

	public void run()
	{
		running = true;
		while (running)
		{
			try
			{
				NICommand command = communicator.receive();
				if (command == null)
				{
					continue;
				}
				if (peerCommandManager != null)
				{
					// With a peer manager, every command, replies included, goes there, and that
					// manager decides what is run.
					peerCommandManager.processCommand(command);
				}
				else if (command.isResponse())
				{
					logger.warning("Reply " + command + " received by a command agent, dropped");
				}
				else
				{
					// NIMRCommandCommunicator passes this test, so a request's reply goes back out
					// through the same communicator it came in on.
					if (communicator instanceof NIResponseInterface)
					{
						command.setResponseInterface((NIResponseInterface) communicator);
					}
					scheduler.schedule(command);
				}
			}
			catch (InterruptedException e)
			{
				logger.debug_general("command receiver interrupted");
			}
			catch (Exception e)
			{
				// After shutdown a failing receive, for instance on a channel disconnected
				// meanwhile, is expected, so it is neither logged nor paused on, and the loop
				// exits.
				if (running)
				{
					logger.error("Failed to receive a command");
					logger.throwable(e);
					try
					{
						// Without the pause, a receive that fails at once, such as
						// NIMRCommandCommunicator's exception for a channel that is not connected,
						// would log in a tight loop; with it the log gets about one entry a
						// second.
						Thread.sleep(ERROR_PAUSE);
					}
					catch (InterruptedException ie)
					{
						logger.debug_general("command receiver interrupted");
					}
				}
			}
		}
		logger.debug_general("command receiver stopped");
	}

	/**
	 * Stops taking commands.
	 */
	public void shutdown()
	{
		// Cleared before the interrupt, so the woken loop sees the flag and exits.
		running = false;
		interrupt();
	}
}
