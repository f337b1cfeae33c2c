/*
 * Builds command identities from a per-process random origin plus a counter. The constructor takes
 * the next number under the class lock. equals and hashCode use only the number and the origin, so
 * the client connection can be set later without moving an ID in a hash map.
 */
package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;

import java.io.Serializable;
import java.util.UUID;

/**
 * Identifies one command. The number is unique within the process that made the ID, and the origin
 * tells the processes apart, so replies coming back through other processes are matched to their
 * requests (the ID is a map key). The client ID is the connection the command came in on; the
 * server that takes the command from a client sets it, and it does not change the identity.
 */
public class NICommandID implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Tells the IDs of this process from those of the other processes.
	 */
	private static final String ORIGIN = UUID.randomUUID().toString();

	/**
	 * Shared by all IDs made in this process, so the first ID gets number 1.
	 */
	private static long nextCommandID = 0;

	/**
	 * Serialized with the ID, so a received ID keeps the origin of the process that made it.
	 */
	private final String origin = ORIGIN;

	private long commandID;

	private NIClientConnectionToken clientID = null;

	/**
	 * A new ID, different from every other ID made in any process.
	 */
	public NICommandID()
	{
		synchronized (NICommandID.class)
		{
			// The lock stops two threads from taking the same number.
			commandID = ++nextCommandID;
		}
	}

	/**
	 * Changes equality and hash code, so an ID already stored as a map key can no longer be found
	 * under it.
	 */
	public void setCommandID(long commandID)
	{
		this.commandID = commandID;
	}

	/**
	 * @return the connection of the client that sent the command, null for a command made inside
	 *         the server
	 */
	public NIClientConnectionToken getClientID()
	{
		return clientID;
	}

	public void setClientID(NIClientConnectionToken clientID)
	{
		this.clientID = clientID;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof NICommandID))
			return false;
		NICommandID other = (NICommandID) o;
		return commandID == other.commandID && origin.equals(other.origin);
	}

	public int hashCode()
	{
		return Long.hashCode(commandID) ^ origin.hashCode();
	}

	/**
	 * Printed in the command agent trace: the number and, for a client's command, its connection.
	 */
	public String toString()
	{
		return "#" + commandID + ((clientID == null) ? "" : " client " + clientID);
	}
}
