/*
 * Signals, with the same code and message as its parent, that a command failed because the server
 * does not know its connection token.
 */
package com.ibm.storage.ess.ni.communication.extensions.common;

import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;

/**
 * The client's connection token is not known to the server (the connection it belonged to is
 * gone); sending the command again on another channel does not help.
 */
public class NITokenUnavailableException extends NIUnavailableServerException
{
	private static final long serialVersionUID = 1L;

	public NITokenUnavailableException(int code, String message)
	{
		super(code, message);
	}
}
