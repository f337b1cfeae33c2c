/*
 * Exception for a server input or output failure; it passes its code and optional message to
 * NIServerException.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * An input or output failure on the server.
 */
public class NIIOException extends NIServerException
{
	private static final long serialVersionUID = 1L;

	public NIIOException(int code)
	{
		super(code);
	}

	public NIIOException(int code, String message)
	{
		super(code, message);
	}
}
