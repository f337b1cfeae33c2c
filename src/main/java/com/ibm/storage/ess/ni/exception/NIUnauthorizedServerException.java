/*
 * A server exception carrying a reason code and optionally a message; the code-only constructor
 * leaves the message null.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * The client is not authorized for the command.
 */
public class NIUnauthorizedServerException extends NIServerException
{
	private static final long serialVersionUID = 1L;

	public NIUnauthorizedServerException(int code)
	{
		super(code);
	}

	public NIUnauthorizedServerException(int code, String message)
	{
		super(code, message);
	}
}
