/*
 * Sits between NICommandReceiver and the scheduler for a peer-aware agent. Its choices rest on
 * isResponse and on the command's return address. Besides its collaborators, its only state is the
 * response communicator and a running flag that starts true.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.cache.NIPeerMonitor;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

/**
 * The peer-aware part of a command agent whose node has a peer. The receiver hands it every command
 * that comes in. A reply is the answer of the peer to a command this agent sent it (the reply of a
 * command sent without return address comes back to this agent): it is taken out and traced, never
 * run. A request is scheduled, with its reply going out through the response communicator; a
 * request from the peer also shows the peer monitor that the peer is up. After shutdown, requests
 * are answered with an NIUnavailableServerException.
 */
public class NIPeerCommandManager
{
	private static final Logger logger = NILoggerFactory.getLogger(NIPeerCommandManager.class);

	private final NIPeerMonitor peerMonitor;

	private final NICommandScheduler scheduler;

	/**
	 * Until setResponseCommunicator is called, requests are given a null response interface.
	 */
	private NIMRCommandCommunicator responseCommunicator = null;

	private volatile boolean running = true;

	public NIPeerCommandManager(NIPeerMonitor peerMonitor, NICommandScheduler scheduler)
	{
		this.peerMonitor = peerMonitor;
		this.scheduler = scheduler;
	}

	/**
	 * @param communicator where the replies of the requests go out
	 */
	public void setResponseCommunicator(NIMRCommandCommunicator communicator)
	{
		this.responseCommunicator = communicator;
	}

	/**
	 * Takes a received command: traces a reply of the peer, schedules a request.
	 */
	public void processCommand(NICommand command)
	{
		NIMessageRouterAddress from = command.getAddress().getReturnAddress();
		if (command.isResponse())
		{
			// for a reply, the return address is the peer that ran it
			try
			{
				// Throws when the reply carries the exception it ended with on the peer, so that
				// it is logged as an error instead of traced.
				command.checkException();
				logger.debug_general("Peer reply " + command + " received");
			}
			catch (Exception e)
			{
				logger.error("Peer reply " + command + " carries an exception");
				logger.throwable(e);
			}
			// Replies are still handled after shutdown, since this return comes before the running
			// check.
			return;
		}
		// Every null along the way is tolerated: a request without a return address or a server
		// name simply does not count as a sign of life.
		if (from != null && from.getEssServerName() != null && from.getEssServerName().equals(NIPeerMonitor.getPeerName()))
		{
			peerMonitor.setPeerAlive(true);
		}
		// Set before the shutdown check, so both the refusal below and a scheduled request carry
		// the response communicator.
		command.setResponseInterface(responseCommunicator);
		if (!running)
		{
			command.callback(new NIUnavailableServerException(6, "Command agent is shutting down."));
			return;
		}
		scheduler.schedule(command);
	}

	/**
	 * Stops scheduling requests.
	 */
	public void shutdown()
	{
		running = false;
	}
}
