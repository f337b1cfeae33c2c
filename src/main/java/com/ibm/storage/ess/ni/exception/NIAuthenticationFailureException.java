package com.ibm.storage.ess.ni.exception;

/**
 * The client could not be authenticated.
 */
public class NIAuthenticationFailureException extends NIServerException
{
	private static final long serialVersionUID = 1L;

	public NIAuthenticationFailureException(int code)
	{
		super(code);
	}

	public NIAuthenticationFailureException(int code, String message)
	{
		super(code, message);
	}
}
