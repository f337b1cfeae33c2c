/*
 * A server exception with a reason code and a message but no parameter, so getMessage adds
 * nothing.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * The resource that the command names does not exist.
 */
public class NIResourceNotFoundServerException extends NIServerException
{
	private static final long serialVersionUID = 1L;

	public NIResourceNotFoundServerException(int code, String message)
	{
		super(code, message);
	}
}
