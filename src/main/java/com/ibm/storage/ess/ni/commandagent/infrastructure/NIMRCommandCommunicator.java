/*
 * Wraps one message router channel named by the address's process channel ID. connect and
 * disconnect create and close it under the object lock, while receive reads the volatile field
 * without locking, so it can stay blocked while another thread disconnects. send does not use the
 * channel at all: it builds a new NIMessage with this communicator's address as its source and
 * routes it through the factory instance.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandAddress;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessage;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterReturnStatus;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

/**
 * Connects a command agent (or any component exchanging commands) to the message router: it
 * owns the process channel of its address, receives the commands delivered there, and sends
 * commands in messages addressed to their destination.
 */
public class NIMRCommandCommunicator implements NICommandCommunicator, NIResponseInterface {
	private static final Logger logger = NILoggerFactory.getLogger(NIMRCommandCommunicator.class);

	private final NIMessageRouterAddress address;
	/** the peer command manager of a peer-aware agent, null otherwise */
	private final NIPeerCommandManager peerCommandManager;
	/**
	 * Null means not connected; volatile so that receive sees connect and disconnect done on other
	 * threads.
	 */
	private volatile NIMessageRouterChannel channel = null;

	public NIMRCommandCommunicator(NIMessageRouterAddress address) {
		this(address, null);
	}

	public NIMRCommandCommunicator(NIMessageRouterAddress address, NIPeerCommandManager peerCommandManager) {
		this.address = address;
		this.peerCommandManager = peerCommandManager;
	}

	/**
	 * Registers the channel of this communicator's address; connecting again is harmless.
	 * @throws NIMessageRouterException when another component of the process holds the channel
	 */
	public synchronized boolean connect() throws NIMessageRouterException {
		if ( channel == null ) {
			NIMessageRouterChannel c = NIMessageRouterFactory.getInstanceOf().createNIMessageRouterChannel(address.getProcessChannelID());
			// The channel reaches the field only after acceptMessage succeeds, so if either step
			// throws, channel stays null and the next connect tries again.
			c.getNIMessageRouterInputStream().acceptMessage();
			channel = c;
		}
		return true;
	}

	/**
	 * Sends the command to its destination address. A command without return address gets this
	 * communicator's, so that the reply comes back here.
	 */
	public boolean send(NICommand command) {
		NICommandAddress commandAddress = command.getAddress();
		// The return address is set on the command's own address object, so it stays on the
		// command after the send.
		if ( commandAddress.getReturnAddress() == null )
			commandAddress.setReturnAddress(address);
		NIMessage message = new NIMessage(address, commandAddress.getDestinationAddress(), command, command.getID());
		NIMessageRouterReturnStatus status = NIMessageRouterFactory.getInstanceOf().route(message);
		// A routing failure is only logged and reported through the boolean; no exception reaches
		// the caller.
		if ( !status.isSuccessful() )
			logger.error("Command " + command.getID() + " from " + address + " to "
					+ commandAddress.getDestinationAddress() + " not sent, status " + status.getStatus());
		return status.isSuccessful();
	}

	/**
	 * Blocks until a command arrives on the channel.
	 * @throws NIMessageRouterException when not connected, or disconnected while waiting
	 */
	public NICommand receive() throws NIMessageRouterException, InterruptedException {
		// The field is read once into a local, so a disconnect between the null check and the read
		// cannot cause a NullPointerException here.
		NIMessageRouterChannel c = channel;
		if ( c == null )
			throw new NIMessageRouterException("Channel " + address + " is not connected");
		// The cast assumes every object delivered on this channel is an NICommand; anything else
		// throws ClassCastException, which NICommandReceiver catches as a failed receive.
		return (NICommand) c.getNIMessageRouterInputStream().readObject();
	}

	public synchronized void disconnect() {
		if ( channel != null ) {
			channel.close();
			// Cleared after closing, so a later connect creates a fresh channel.
			channel = null;
		}
	}
}
