/*
 * A checked exception with a message only; unlike NIUnauthorizedServerException it has no reason
 * code.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * The client has no access to the resource.
 */
public class NIUnauthorizedAccessException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NIUnauthorizedAccessException(String message)
	{
		super(message);
	}
}
