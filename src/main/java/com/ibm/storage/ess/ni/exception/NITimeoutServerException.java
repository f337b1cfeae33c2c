/*
 * A server exception for a wait that ran out; the FastCCW client throws it with code 0 when a
 * reply deadline passes.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * The command did not finish in time.
 */
public class NITimeoutServerException extends NIServerException
{
	private static final long serialVersionUID = 1L;

	public NITimeoutServerException(int code)
	{
		super(code);
	}

	public NITimeoutServerException(int code, String message)
	{
		super(code, message);
	}
}
