/*
 * The base of the server exceptions: a reason code, which stays 0 when only a message is given,
 * and an optional parameter that getMessage appends to the message.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * A failure of a command on the server side, with the reason code the server gave.
 */
public class NIServerException extends Exception
{
	private static final long serialVersionUID = 1L;

	private int code;

	private Object parameter;

	public NIServerException(String message)
	{
		super(message);
	}

	public NIServerException(int code)
	{
		this(code, null, null);
	}

	public NIServerException(int code, String message)
	{
		this(code, null, message);
	}

	/**
	 * @param parameter the value that the failure is about
	 */
	public NIServerException(int code, Object parameter, String message)
	{
		super(message);
		this.code = code;
		this.parameter = parameter;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		String message = super.getMessage();
		// Without a parameter the message is returned unchanged; with parameter 7 and message "bad
		// id" it reads "bad id (7)".
		if (parameter != null)
			message = message + " (" + parameter + ")";
		return message;
	}
}
