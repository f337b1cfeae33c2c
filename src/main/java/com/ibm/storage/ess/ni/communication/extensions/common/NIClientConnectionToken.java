/*
 * Wraps the int the server draws for a client at login, with an optional client type; the int
 * alone decides equality and the hash, so it is what keys the server's table of connections.
 */
package com.ibm.storage.ess.ni.communication.extensions.common;

import java.io.Serializable;

/**
 * Identifies one client connection to the HMC server; commands carry it in their ID so the
 * server can tell which client sent them and of what type the client is.
 */
public class NIClientConnectionToken implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final int token;

	private final String clientType;

	public NIClientConnectionToken(int token)
	{
		this(token, null);
	}

	public NIClientConnectionToken(int token, String clientType)
	{
		this.token = token;
		this.clientType = clientType;
	}

	public String getClientType()
	{
		return clientType;
	}

	public boolean equals(Object o)
	{
		// The client type plays no part here, so a token rebuilt from its hexadecimal form with no
		// type still matches the token of a connected client.
		return (o instanceof NIClientConnectionToken) && token == ((NIClientConnectionToken) o).token;
	}

	public int hashCode()
	{
		return token;
	}

	/**
	 * The token in hexadecimal, the form clients and the security agent exchange.
	 */
	public String toString()
	{
		return Integer.toHexString(token);
	}
}
