/*
 * Separates the agent's threads from the transport: NICommandReceiver blocks in receive and
 * schedules what arrives, while NIMRCommandCommunicator implements the interface over a message
 * router channel.
 */
package com.ibm.storage.ess.ni.commandagent.infrastructure;

import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;

/**
 * The command agent's link to the commands addressed to it: connect, receive them one by one,
 * send commands and replies, disconnect.
 */
public interface NICommandCommunicator {

	boolean connect() throws NIMessageRouterException;

	/** blocks until a command arrives */
	NICommand receive() throws NIMessageRouterException, InterruptedException;

	boolean send(NICommand command);

	void disconnect();
}
