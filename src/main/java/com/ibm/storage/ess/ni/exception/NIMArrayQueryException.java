/*
 * An exception that holds two integer codes beside its message; getMessage appends both, so "query
 * failed" with codes 5 and 3 prints as "query failed (code 5, managed array code 3)".
 */
package com.ibm.storage.ess.ni.exception;

/**
 * A query made while configuring managed arrays failed. It keeps the code of the failed query
 * and the managed array code that code maps to.
 */
public class NIMArrayQueryException extends Exception
{
	private static final long serialVersionUID = 1L;

	private int errorCode;

	private int mArrayCode;

	public NIMArrayQueryException(int errorCode, int mArrayCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
		this.mArrayCode = mArrayCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getMessage()
	{
		return super.getMessage() + " (code " + errorCode + ", managed array code " + mArrayCode + ")";
	}
}
