/*
 * A checked exception that holds only a message, with no code or parameter.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * A query made by the configuration advisor failed.
 */
public class NIQueryFailureCAException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NIQueryFailureCAException(String message)
	{
		super(message);
	}
}
