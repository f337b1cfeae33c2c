/*
 * Exception for a failed copy services command; its code and message go to NIServerException.
 */
package com.ibm.storage.ess.ni.exception;

/**
 * A copy services command failed.
 */
public class NICopyServicesServerException extends NIServerException
{
	private static final long serialVersionUID = 1L;

	public NICopyServicesServerException(int code, String message)
	{
		super(code, message);
	}
}
