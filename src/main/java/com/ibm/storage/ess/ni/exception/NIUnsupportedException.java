/*
 * A server exception without code or parameter; both constructors go through the message-only
 * constructor.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * The command is not supported here.
 */
public class NIUnsupportedException extends NIServerException
{
	private static final long serialVersionUID = 1L;

	public NIUnsupportedException()
	{
		// The cast picks the String constructor over the int one, giving a null message and code
		// 0.
		super((String) null);
	}

	public NIUnsupportedException(String message)
	{
		super(message);
	}
}
