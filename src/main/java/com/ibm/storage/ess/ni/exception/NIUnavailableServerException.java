/*
 * A server exception built from a message, a code or both; the message-only form leaves the code
 * at 0, and no form sets a parameter.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * The server, or a resource it needs, cannot be reached now.
 */
public class NIUnavailableServerException extends NIServerException
{
	private static final long serialVersionUID = 1L;

	public NIUnavailableServerException(String message)
	{
		super(message);
	}

	public NIUnavailableServerException(int code)
	{
		super(code);
	}

	public NIUnavailableServerException(int code, String message)
	{
		super(code, message);
	}
}
