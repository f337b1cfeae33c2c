/*
 * A checked exception that holds only a message; no code or parameter is kept.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * An unexpected failure in the configuration advisor.
 */
public class NIUnknownCAException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NIUnknownCAException(String message)
	{
		super(message);
	}
}
