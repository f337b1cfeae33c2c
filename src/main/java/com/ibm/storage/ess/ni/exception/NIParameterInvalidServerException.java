/*
 * A server exception that always hands its parameter to NIServerException, whose getMessage
 * appends it in parentheses; the two-argument form leaves the message null.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * A parameter of the command is not valid; the parameter is kept with the reason.
 */
public class NIParameterInvalidServerException extends NIServerException
{
	private static final long serialVersionUID = 1L;

	public NIParameterInvalidServerException(int code, Object parameter)
	{
		super(code, parameter, null);
	}

	public NIParameterInvalidServerException(int code, Object parameter, String message)
	{
		super(code, parameter, message);
	}
}
